/*
 * Each case builds a CustomTextView from a Robolectric attribute set and inspects the resulting
 * Typeface. The font family is read through the Robolectric shadow's font description, and the
 * style through getStyle().
 */
package com.milaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.util.AttributeSet;

import com.milaza.utils.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CustomTextView takes its font from the layout's attributes, or the app's default font.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    @Test
    public void theFontNamedInTheAttributesIsLoadedFromTheAssetsWithTheTextStyle() {
        AttributeSet named = Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "Brand-Bold.otf").build();
        try {
            // Only a lookup by the given name can fail here, so reaching fail means the fontName
            // attribute was ignored.
            new CustomTextView(MainApplicationTest.app(), named);
            fail("the font named in the layout was not looked up");
        } catch (RuntimeException e) {
            // The assets hold only the default font: as on Android, a missing font asset fails by its name.
            assertTrue(e.getMessage(), e.getMessage().contains("Brand-Bold.otf"));
        }

        // Naming the default font, which exists in the assets, shows that the textStyle attribute
        // is applied together with the named family.
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold")
                .addAttribute(R.attr.fontName, "AvenirLTStd-Book.otf").build();
        Typeface typeface = new CustomTextView(MainApplicationTest.app(), bold).getTypeface();
        assertEquals("AvenirLTStd-Book.otf", shadowOf(typeface).getFontDescription().getFamilyName());
        assertEquals(Typeface.BOLD, typeface.getStyle());
    }

    @Test
    public void withoutAFontNameTheDefaultFontIsUsed() {
        // Only text is set, so neither fontName nor textStyle is present; the result must be the
        // default family in NORMAL style.
        AttributeSet none = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Hello").build();
        Typeface typeface = new CustomTextView(MainApplicationTest.app(), none).getTypeface();
        assertEquals("AvenirLTStd-Book.otf", shadowOf(typeface).getFontDescription().getFamilyName());
        assertEquals(Typeface.NORMAL, typeface.getStyle());
    }
}
