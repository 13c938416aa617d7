package com.valnotra.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnotra.android.reader.Constants.MethodMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline queue stores a MethodMode as its code and reads it back with fromCode. */
@RunWith(RobolectricTestRunner.class)
public class MethodModeTest {

    @Test
    public void everyCodeReadsBackAsItsModeAndAnUnknownCodeAsNull() {
        for (MethodMode mode : MethodMode.values()) {
            assertEquals(mode, MethodMode.fromCode(mode.code));
        }
        assertNull(MethodMode.fromCode(42));
    }
}
