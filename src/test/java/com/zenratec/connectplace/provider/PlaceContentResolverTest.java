/*
 * Drives PlaceContentResolverWithListener against AnsweringProvider, whose fetched list records
 * the place ids of every provider call. setUp collects each ResolverInfo given to the resolver
 * listener and each code given to the error listener. One test checks that a first resolve calls
 * the provider and a repeat is served from the cache. The other checks that, after an error,
 * provider calls stay blocked until Robolectric's clock has moved forward 5000 ms.
 */
package com.zenratec.connectplace.provider;

import static com.zenratec.connectplace.provider.TestPlaces.ids;
import static org.junit.Assert.assertEquals;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;
import com.zenratec.connectplace.provider.TestPlaces.AnsweringProvider;
import com.zenratec.connectplace.provider.TestPlaces.Beacon;
import com.zenratec.connectplace.provider.TestPlaces.Content;
import com.zenratec.connectplace.provider.TestPlaces.Zone;
import com.zenratec.connectplace.provider.model.ResolverInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PlaceContentResolverWithListener: provider calls, cache, listeners and the error limiter.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceContentResolverTest {

    private final AnsweringProvider provider = new AnsweringProvider();
    private final PlaceContentResolverWithListener<Content> resolver = new PlaceContentResolverWithListener<>(provider);
    private final List<ResolverInfo<Content>> resolved = new ArrayList<>();
    private final List<Integer> errorCodes = new ArrayList<>();

    @Before
    public void setUp() {
        resolver.registerResolverListener(new ResolverListener<Content>() {
            @Override
            public void onResolve(ResolverInfo<Content> resolverInfo) {
                resolved.add(resolverInfo);
            }

            @Override
            public void onResolvingInProgress() {
            }
        });
        resolver.setErrorProviderListener((where, code, message, places) -> errorCodes.add(code));
    }

    private ResolverInfo<Content> last() {
        return resolved.get(resolved.size() - 1);
    }

    @Test
    public void contentsFetchedFromTheProviderReachTheListenerAndAreCached() {
        List<Place> places = Arrays.<Place>asList(new Beacon("b1", -50), new Zone("z1", 20));

        resolver.resolve(places);
        // Exactly one provider call, carrying both places in the order they were given.
        assertEquals(Collections.singletonList(Arrays.asList("b1", "z1")), provider.fetched);
        assertEquals(ProviderStatus.SUCCESS, last().getStatus());
        assertEquals(Arrays.asList("b1", "z1"), ids(last().getContentPlaceList()));

        // Within the cache delay the contents come from the cache, without a provider call.
        resolved.clear();
        resolver.resolve(places);
        // Still a single call, because the second resolve came from the cache.
        assertEquals(1, provider.fetched.size());
        assertEquals(Arrays.asList("b1", "z1"), ids(last().getContentPlaceList()));
    }

    @Test
    public void errorLimiterStopsProviderCallsUntilItsWaitingTimeIsOver() {
        // Every fetch fails with this error until it is cleared.
        provider.error = new ErrorProviderInfo(ProviderStatus.BACKEND_ERROR, 500, "down");
        resolver.resolve(Collections.<Place>singletonList(new Beacon("b1", -50)));
        assertEquals(1, provider.fetched.size());
        assertEquals(ProviderStatus.BACKEND_ERROR, last().getStatus());

        // Blocked for 5 s after the first error: the failed place and a new one are not asked.
        provider.error = null;
        List<Place> places = Arrays.<Place>asList(new Beacon("b1", -50), new Beacon("b2", -60));
        resolver.resolve(places);
        assertEquals(1, provider.fetched.size());
        // Code 500 comes from the failed provider call. The -2 comes from the blocked resolve,
        // which made no provider call.
        assertEquals(Arrays.asList(500, -2), errorCodes);

        // Moves Robolectric's clock past the waiting time, so the next resolve may call the
        // provider again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        resolver.resolve(places);
        // The call after the wait asks for both places: the one that failed and the new one.
        assertEquals(Arrays.asList("b1", "b2"), provider.fetched.get(1));
        assertEquals(ProviderStatus.SUCCESS, last().getStatus());
        assertEquals(Arrays.asList("b1", "b2"), ids(last().getContentPlaceList()));
    }
}
