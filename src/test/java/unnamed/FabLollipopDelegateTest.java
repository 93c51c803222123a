/*
 * Checks FabLollipopDelegate on a Material FloatingActionButton under Robolectric.
 * updateElevationStates must replace the button's own state-list animator with one that, when
 * pressed, gives elevation 6 and translationZ 6, and when released drops translationZ to 0.
 * onCompatShadowChanged must then set the shadow padding and wrap config.shadowDrawable in an
 * inset drawable with the same padding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabLollipopDelegateTest {
    @Test
    public void elevationStatesLiftThePressedButtonAndPadItsShadow() {
        // The button is built in a MaterialComponents theme, which Material widgets require.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setUseCompatPadding(true);
        FabConfig config = new FabConfig();
        config.shadowDrawable = new ColorDrawable(0xFF2196F3);
        config.elevation = 6;
        config.hoveredFocusedTranslationZ = 2;
        config.pressedTranslationZ = 6;
        FabLollipopDelegate delegate = new FabLollipopDelegate(config, new FabHost(fab));
        // Kept so the test can prove that the delegate installs a new animator instead of keeping
        // Material's.
        Object materialAnimator = fab.getStateListAnimator();

        delegate.updateElevationStates(6, 2, 6);
        assertNotSame(materialAnimator, fab.getStateListAnimator());
        fab.setPressed(true);
        // jumpDrawablesToCurrentState ends the state-list animator at once, so the values can be
        // read without advancing time.
        fab.jumpDrawablesToCurrentState();
        assertEquals(6f, fab.getElevation(), 0f);
        assertEquals(6f, fab.getTranslationZ(), 0f);
        fab.setPressed(false);
        fab.jumpDrawablesToCurrentState();
        assertEquals(0f, fab.getTranslationZ(), 0f);

        delegate.onCompatShadowChanged();
        Rect padding = new Rect();
        delegate.getShadowPadding(padding);
        // For elevation 6 and pressed translationZ 6 the padding is 12 on the left and right and
        // 18 on the top and bottom.
        assertEquals(new Rect(12, 18, 12, 18), padding);
        Rect inset = new Rect();
        delegate.insetDrawable.getPadding(inset);
        assertEquals(padding, inset);
        // The inset drawable must wrap the same shadow drawable object, not a copy.
        assertSame(config.shadowDrawable, delegate.insetDrawable.getDrawable());
    }
}
