/*
 * Checks that SlideshowAdapter.onItemMove moves an element within the shared slideshow list and
 * carries the static selected index along with the element it points at. The list alternates
 * photos at 0, 2 and 4 with fade transitions at 1 and 3.
 */
package com.ixtedex.slide.showBB5.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;
import com.ixtedex.slide.showBB5.models.transitions.FadeInSlideShowTransition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideshowAdapterTest {

    @Test
    public void selectionStaysWithTheSelectedItemWhenRowsMove() {
        SlideShow.getInstance().clearSlideshow();
        List<SlideShowItem> elements = SlideShow.getInstance().elements;
        for (int i = 0; i < 5; i++)
            elements.add(i % 2 == 0 ? new PreviewImage() : new FadeInSlideShowTransition());
        SlideShowItem image = elements.get(2);
        SlideshowAdapter adapter = new SlideshowAdapter(RuntimeEnvironment.getApplication(), 40);

        SlideshowAdapter.currentSelected = 2;
        // The selected photo moves from 2 to 3, and the selection follows it.
        adapter.onItemMove(2, 3);
        assertSame(image, elements.get(3));
        assertEquals(3, SlideshowAdapter.currentSelected);

        // Index 2 now holds a transition. Moving the photo from 3 back to 2 pushes that transition
        // to 3, and the selection goes with it.
        SlideshowAdapter.currentSelected = 2;
        adapter.onItemMove(3, 2);
        assertSame(image, elements.get(2));
        assertEquals(3, SlideshowAdapter.currentSelected);

        // A selection outside the moved pair stays where it is.
        SlideshowAdapter.currentSelected = 0;
        adapter.onItemMove(2, 3);
        assertEquals(0, SlideshowAdapter.currentSelected);
    }
}
