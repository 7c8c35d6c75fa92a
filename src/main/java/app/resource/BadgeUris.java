package app.resource;

import android.net.Uri;

/**
 * URIs of the Sony home launcher's badge provider.
 */
public abstract class BadgeUris
{
    private static final Uri authority = Uri.parse("content://com.sonymobile.home.resourceprovider");
    /**
     * Badge URI is the provider authority with a "badge" path segment appended.
     */
    public static final Uri badgeUri = Uri.withAppendedPath(BadgeUris.authority, "badge");
}
