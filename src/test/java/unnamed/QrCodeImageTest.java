/*
 * Renders a text with Cyrillic letters as a QR code image through QrCodeImage.createQrImage, then
 * decodes that image with the ZXing reader and requires exactly the same text back, and an image
 * 200 pixels wide.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The conclusion's QR code carries Cyrillic text that reads back unchanged. */
class QrCodeImageTest {

    @Test
    void cyrillicTextReadsBack() throws Exception {
        String text = "Иванов Иван Иванович, 01.02.1980, годен";
        BufferedImage image = QrCodeImage.createQrImage(text);
        assertEquals(200, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        // The UTF-8 hint makes the reader read the payload bytes as UTF-8, which the Cyrillic
        // letters need to round-trip.
        String read = new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        assertEquals(text, read);
    }
}
