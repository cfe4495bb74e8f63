/*
 * Checks AmountInWords on decimal strings, and DecimalInputFilter on single-character inserts into
 * a PlainDocument.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.AbstractDocument;
import javax.swing.text.PlainDocument;
import org.junit.jupiter.api.Test;

/** Invoice sums in words, as the invoice exporters pass them, and the glucose field's filter. */
class AmountInWordsTest {

    @Test
    void rublesAndKopecksTakeTheRightForms() {
        // The rouble word follows the last digits: 1234 takes рубля, 1500 рублей, 21 рубль.
        // Kopecks are always two digits, so "21.5" gives 50 and "2011.01" gives 01.
        assertEquals("одна тысяча двести тридцать четыре рубля 56 копеек", new AmountInWords("1234.56").toWords());
        assertEquals("одна тысяча пятьсот рублей 00 копеек", new AmountInWords("1500.0").toWords());
        assertEquals("двадцать один рубль 50 копеек", new AmountInWords("21.5").toWords());
        assertEquals("две тысячи одиннадцать рублей 01 копейка", new AmountInWords("2011.01").toWords());
        assertEquals("один миллион двадцать две тысячи рублей 02 копейки", new AmountInWords("1022000.02").toWords());
        assertEquals("ноль рублей 00 копеек", new AmountInWords("0.0").toWords());
    }

    @Test
    void decimalFilterKeepsOneSeparator() throws Exception {
        AbstractDocument doc = new PlainDocument();
        doc.setDocumentFilter(new DecimalInputFilter());
        doc.insertString(0, "5", null);
        doc.insertString(1, ",", null);
        doc.insertString(2, "6", null);
        // A second separator is refused, and so is a letter inserted at the same place, which
        // leaves "5,6".
        doc.insertString(3, ".", null);
        doc.insertString(3, "x", null);
        assertEquals("5,6", doc.getText(0, doc.getLength()));
    }
}
