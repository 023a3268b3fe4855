/*
 * Decides how long callers must wait before calling a content provider again after errors. Each
 * addError counts the error, moves to the tier whose error threshold has been reached, and sets a
 * deadline from that tier's delay. getWaitingTime reports the time left to that deadline, and
 * addSuccess or reset clears the count, the tier and the deadline. The counters and deadline are
 * shared between these methods, so the ones that touch them are synchronized, apart from the plain
 * getters.
 */
package com.zenratec.connectplace.provider;

import android.os.SystemClock;

import com.zenratec.connectplace.common.utils.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The default limiter of errorProvider for content provider. Must be define in content provider.
 * It defines number limiter error and a number of seconds to wait before caller recall the provider.
 * <p/>
 *
 * So this limiter contains :
 * - an array of ProviderErrorLimiter containing for each :
 * - minErrorNumbers : The minimum number of errors require
 * - timeWaitingBeforeNewCall : time waiting before new call provider allow if minErrorNumbers respect
 */
public class ProviderCallErrorLimiterDefault implements ProviderCallErrorLimiter {

    /**
     * Tiers in ascending minErrorNumbers order; addError relies on that order and always ends on a
     * valid tier.
     */
    private final List<ProviderErrorLimiter> providerErrorLimiters;
    private int currentPosition;
    private int countError;
    private long nextTimeToCallProvider;

    public ProviderCallErrorLimiterDefault() {
        this.currentPosition = 0;
        providerErrorLimiters = new ArrayList<>();
        providerErrorLimiters.add(new ProviderErrorLimiter(0, Clock.FIVE_SECONDS_MS));
        providerErrorLimiters.add(new ProviderErrorLimiter(4, Clock.TEN_SECONDS_MS));
        providerErrorLimiters.add(new ProviderErrorLimiter(6, Clock.TWENTY_SECONDS_MS));
        providerErrorLimiters.add(new ProviderErrorLimiter(10, Clock.ONE_MINUTE_MS));
        providerErrorLimiters.add(new ProviderErrorLimiter(12, Clock.FIVE_MINUTES_MS));
    }

    List<ProviderErrorLimiter> getProviderErrorLimiters() {
        return providerErrorLimiters;
    }

    ProviderErrorLimiter getProviderErrorLimiter(int position) {
        return providerErrorLimiters.get(position);
    }

    ProviderErrorLimiter getCurrentProviderErrorLimiter() {
        return providerErrorLimiters.get(currentPosition);
    }

    int getCountError() {
        return countError;
    }

    int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isThereErrors() {
        return countError > 0;
    }


    @Override
    public synchronized long getWaitingTime() {
        // Negative once the deadline has passed, and also after reset, since the deadline is then
        // zero.
        return nextTimeToCallProvider - SystemClock.elapsedRealtime();
    }

    public synchronized void reset() {
        countError = 0;
        currentPosition = 0;
        nextTimeToCallProvider = 0;
    }

    @Override
    public void addSuccess() {
        reset();
    }

    @Override
    public synchronized void addError() {
        countError++;
        int nbLimiters = providerErrorLimiters.size();
        ProviderErrorLimiter providerErrorLimiter = null;
        // Starts at the current tier, so the tier never moves back until reset. Trace: errors 1 to
        // 3 stay on tier 0 (5 s) because the next threshold is 4; errors 4 and 5 give 10 s; 6 to 9
        // give 20 s; 10 and 11 give one minute; from error 12 the last tier is reached and gives 5
        // minutes.
        for (int i = currentPosition; i < nbLimiters; i++) {
            if (i == nbLimiters - 1) {
                providerErrorLimiter = providerErrorLimiters.get(i);
                currentPosition = i;
            } else {
                ProviderErrorLimiter providerErrorLimiterNext = providerErrorLimiters.get(i + 1);
                if (countError < providerErrorLimiterNext.minErrorNumbers) {
                    currentPosition = i;
                    providerErrorLimiter = providerErrorLimiters.get(currentPosition);
                    break;
                }
            }
        }

        // Uses elapsed realtime, which keeps counting through deep sleep and is not changed by
        // wall clock updates.
        nextTimeToCallProvider = SystemClock.elapsedRealtime() + providerErrorLimiter.timeWaitingBeforeNewCall;
    }

    class ProviderErrorLimiter {
        private final int minErrorNumbers;
        private final long timeWaitingBeforeNewCall;

        public ProviderErrorLimiter(int minErrorNumbers, long timeWaitingBeforeNewCall) {
            this.minErrorNumbers = minErrorNumbers;
            this.timeWaitingBeforeNewCall = timeWaitingBeforeNewCall;
        }

        public int getMinErrorNumbers() {
            return minErrorNumbers;
        }

        public long getTimeWaitingBeforeNewCall() {
            return timeWaitingBeforeNewCall;
        }
    }

}
