/*
 * Shows a stored forecast text. It picks a Chinese or English title, label and preference key,
 * then puts that key's stored text into the content view, or "-" when the text is empty or absent.
 */
package com.rallenex.hkwxhd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.StringRes;

public class SCCWText extends AppCompatActivity {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutRes.text_page);

			SharedPreferences preferences;
			preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
		      TextView textTitle=(TextView) this.findViewById(IdRes.text_title);
		      TextView textUpdate=(TextView) this.findViewById(IdRes.text_update);
			String key;

			// Chinese applies when the locale string begins with "zh" or DisplayChinese is set.
			// The key then carries the "_c" suffix.
			if (Locale.getDefault().toString().substring(0, 2).equals("zh")|| preferences.getBoolean("DisplayChinese", false)){
		    		this.setTitle("華南海域天氣");
				textUpdate.setText(StringRes.text_label_zh);
				key="sccwfc_c";
		    } else{
		    		this.setTitle ("S.C.C.W.");
				textUpdate.setText(StringRes.text_label_en);
				key="sccwfc";
		    }

		    // An absent key reads as "", which the next line turns into "-".
		    String text=preferences.getString(key, "");
		    ((TextView) this.findViewById(IdRes.text_content)).setText((text.length()>0)?text:"-");
		}
}
