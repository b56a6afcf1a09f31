/*
 * Checks that the receive screen shows the stored wallet both as text and as a QR code. The code
 * is decoded back to the wallet text with ZXing, and the copy button must put the same text on the
 * clipboard.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class ReceiveActivityTest extends WalletTestBase {
    private static final String WALLET = "S3f9a1c7e2b8d4605a9e1f3c7b2d8e4a60";

    @Test
    public void storedWalletShowsAsTextAndQrCodeAndCopies() throws Exception {
        signIn("alice@example.com", "alice123");
        // commit writes synchronously, so the wallet is in place before the screen launches and
        // reads it.
        app.getSharedPreferences("setting", 0).edit().putString("wallet", WALLET).commit();
        ReceiveActivity receive = launch(ReceiveActivity.class);

        assertEquals(WALLET, ((TextView) receive.findViewById(R.id.textAddress)).getText().toString());
        // The QR bitmap's pixels feed a luminance source and hybrid binarizer, and decoding them
        // must give back the wallet exactly. This checks the content, not just that an image
        // exists.
        Bitmap qr = ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.imageQRView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(WALLET, new QRCodeReader().decode(image).getText());

        receive.findViewById(R.id.receive_btn_copy).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(WALLET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void noStoredWalletOpensWithoutQrCode() {
        signIn("alice@example.com", "alice123");
        ReceiveActivity receive = launch(ReceiveActivity.class);

        // Without a stored wallet the image view still holds a drawable, but it has no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) receive.findViewById(R.id.imageQRView)).getDrawable()).getBitmap());
        assertEquals("", ((TextView) receive.findViewById(R.id.textAddress)).getText().toString());
    }
}
