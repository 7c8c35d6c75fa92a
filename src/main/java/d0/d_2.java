/*
 * Declares d, which returns a g_2, and o, which receives one result object.
 */
package d0;

public interface d_2 {
   g_2 d();

   void o(Object result);
}
