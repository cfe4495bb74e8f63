/*
 * Renders text as a QR code image with ZXing: builds UTF-8 and low error-correction hints, encodes
 * to a bit matrix and converts it to a BufferedImage; encoding failures are logged and yield null.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Класс для генерации Buffered Image из QR кода
 */
public class QrCodeImage {

    /**
     * Renders the text as a 200 by 200 pixel QR image, or returns null if the text cannot be encoded.
     */
    public static BufferedImage createQrImage(String text) {
        int qrCodeWidth = 200;
        int qrCodeHeight = 200;
        String charset = "UTF-8";
        // Создаем необходимые кодировки для корректной обработки символов
        Map<EncodeHintType, Object> hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level L adds the least redundancy, leaving the most room for data.
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // Both sides are 200, so the order of the two size arguments cannot change the result.
        BitMatrix matrix = encodeMatrix(text, charset, hintMap, qrCodeWidth, qrCodeHeight);
        if (matrix == null) {
            return null;
        }
        return MatrixToImageWriter.toBufferedImage(matrix);
    }

    private static BitMatrix encodeMatrix(String qrCodeData, String charset,
            Map hintMap, int qrCodeheight, int qrCodewidth) {
        BitMatrix matrix = null;
        try {
            // The bytes-and-back step returns the same text for well-formed strings; the
            // CHARACTER_SET hint makes ZXing write it as UTF-8.
            matrix = new MultiFormatWriter().encode(
                    new String(qrCodeData.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight, hintMap);
        } catch (WriterException ex) {
            // A WriterException, such as text too long for a QR code, is logged and leaves matrix
            // null.
            Logger.getLogger(QrCodeImage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(QrCodeImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return matrix;
    }

}
