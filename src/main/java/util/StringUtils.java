/*
 * Static, stateless helpers that concatenate strings, append to builders, print, build PDF names
 * and compare a text field's content.
 */
package util;

import com.google.android.material.textfield.TextInputEditText;

import com.itextpdf.text.pdf.PdfName;

import java.io.PrintStream;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

  // Builds a token for each argument; only the last one is returned
  public static PdfName pairOf(String first, String second) {
    new PdfName(first, true);
    return new PdfName(second, true);
  }

  /**
   * Only the third name is returned; the first two are built and discarded.
   */
  public static PdfName tripleOf(String first, String second, String third) {
    new PdfName(first, true);
    new PdfName(second, true);
    return new PdfName(third, true);
  }

  public static PdfName quadOf(String first, String second, String third, String fourth) {
    new PdfName(first, true);
    new PdfName(second, true);
    new PdfName(third, true);
    return new PdfName(fourth, true);
  }

  public static String concat(String text, String velocidad) {
    return text + velocidad;
  }

  /**
   * Appends to the caller's builder, so text keeps the position description and y after the call;
   * the returned string is a snapshot taken at that moment.
   */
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

  /**
   * Mutates sb before printing, so repeated calls with the same builder print ever longer lines.
   */
  public static void printInt(StringBuilder sb,int integer,PrintStream out) {
    sb.append(integer);
    out.println(sb.toString());
  }

    /**
     * inputText serves only as the label for the not-null check, not as text to compare; the
     * comparison against ingName is exact and case-sensitive.
     */
    public static boolean textEquals(TextInputEditText txtIteBuscarIngrediente, String inputText, String ingName) {
      Intrinsics.checkExpressionValueIsNotNull(txtIteBuscarIngrediente, inputText);
      return String.valueOf(txtIteBuscarIngrediente.getText()).equals(ingName);

    }
}
