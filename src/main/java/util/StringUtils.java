package util;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import d.d.b.w0.f;
import d.d.b.w0.r1;

import java.io.PrintStream;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stateless string and token helpers.
 */
public class StringUtils {

  // Builds a token for each argument; only the last one is returned
  public static r1 pairOf(String first, String second) {
    new r1(first, true);
    return new r1(second, true);
  }

  public static String appendViewText(RecyclerView _recyclerViewIngrediente, StringBuilder stringBuilder) {
    stringBuilder.append(_recyclerViewIngrediente.A());
    return stringBuilder.toString();
  }

  /**
   * As in pairOf, the first two tokens are built and dropped, and only the third is returned.
   */
  public static r1 tripleOf(String first, String second, String third) {
    new r1(first, true);
    new r1(second, true);
    return new r1(third, true);
  }

  /**
   * The first three tokens are built and dropped, and only the fourth is returned.
   */
  public static r1 quadOf(String first, String second, String third, String fourth) {
    new r1(first, true);
    new r1(second, true);
    new r1(third, true);
    return new r1(fourth, true);
  }

  public static String concat(String text, String velocidad) {
    return text + velocidad;
  }

  public static String appendPosition(XmlPullParser parser,StringBuilder text,String y) {
    text.append(parser.getPositionDescription());
    text.append(y);
    return text.toString();
  }

  public static StringBuilder newBuilder(String text) {
    StringBuilder sb = new StringBuilder();
    sb.append(text);
    return sb;
  }

  public static void addCharToken(char current,LinkedList tokens) {

        tokens.addLast(new f.p(current));
  }

  /**
   * Appends to the caller's builder in place, so repeated calls keep growing the same text.
   */
  public static void printInt(StringBuilder sb,int integer,PrintStream out) {
    sb.append(integer);
    out.println(sb.toString());
  }

    /**
     * Exact, case-sensitive comparison. An empty field's text never equals a null name.
     */
    public static boolean textEquals(TextInputEditText txtIteBuscarIngrediente, String inputText, String ingName) {
      e.e.b.a.b(txtIteBuscarIngrediente, inputText);
      return String.valueOf(txtIteBuscarIngrediente.getText()).equals(ingName);

    }
}
