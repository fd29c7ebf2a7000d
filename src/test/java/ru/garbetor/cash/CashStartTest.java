/*
 * Checks the first screen after launch, two empty accounts and a total of 0,00, saves a rendering
 * of the window to target/screen.png, and checks that the info action opens the app's store page.
 */
package ru.garbetor.cash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher opens MainActivity on the accounts list; what the screen shows is
 * written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashStartTest extends CashTestBase {

    @Test
    public void startShowsAccountsAndTotal() throws Exception {
        start();
        assertEquals(Arrays.asList("Банк 0,00", "Кошелёк 0,00"), rows());

        View screen = mActivity.getWindow().getDecorView();
        // The bitmap is as large as the decor view; NATIVE graphics mode lets draw put real pixels
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("0,00", total());
    }

    @Test
    public void infoOpensStorePage() throws Exception {
        start();
        toolbar(R.id.action_info);
        // Robolectric records the started intent instead of launching it, so its action and data
        // can be checked.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=ru.garbetor.cash", intent.getDataString());
    }
}
