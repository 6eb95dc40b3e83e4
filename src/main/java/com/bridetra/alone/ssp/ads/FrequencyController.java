/*
 * Caps how often each ad unit may show within a time window, keeping each unit's state as JSON in
 * shared preferences. setFrequency takes limit and period from the unit's config, initFrequency
 * and canShow open a new window with a zero count once the old one has run out, and setCount
 * records shows. Every public method is synchronized on the one instance, so each read, change and
 * write of a unit's state happens as one step.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each ad unit to the show limit its config gives (frequency: {"limit":N,"period":seconds}).
 * The state of each unit is kept as JSON in the "frequency" preferences under the unit id.
 */
public class FrequencyController {
    private static FrequencyController instance;

    public static synchronized FrequencyController getInstance() {
        if (instance == null) {
            instance = new FrequencyController();
        }
        return instance;
    }

    /** Takes the unit's limit from its config; the shows counted so far stay. */
    public synchronized void setFrequency(Context context, String frequency, String unitId) {
        TradPlusAdFrequency state = read(context, unitId);
        TradPlusAdFrequency limit = null;
        // A null, empty or unparsable config leaves limit null, which stores limit 0 and period 0;
        // canShow treats limit 0 as no cap.
        if (frequency != null && !frequency.isEmpty()) {
            try {
                limit = JsonCodec.fromJson(frequency, TradPlusAdFrequency.class);
            } catch (IllegalArgumentException e) {
                LogUtil.logError("bad frequency " + frequency);
            }
        }
        // Only limit and period are replaced; start time and count come from the stored state, so
        // a new config keeps the current window running.
        state.setLimit(limit == null ? 0 : limit.getLimit());
        state.setPeriod(limit == null ? 0 : limit.getPeriod());
        write(context, unitId, state);
    }

    /** Starts a new period, with no show counted, once the current one has passed. */
    public synchronized void initFrequency(Context context, String unitId) {
        current(context, unitId);
    }

    /** Sets the number of shows counted in the current period. */
    public synchronized void setCount(Context context, int count, String unitId) {
        TradPlusAdFrequency state = read(context, unitId);
        state.setCount(count);
        write(context, unitId, state);
    }

    public synchronized int getCount(Context context, String unitId) {
        return read(context, unitId).getCount();
    }

    public synchronized boolean canShow(Context context, String unitId) {
        TradPlusAdFrequency state = current(context, unitId);
        // With a limit of 3, shows are allowed while the count is 0, 1 or 2 and refused at 3.
        return state.getLimit() <= 0 || state.getCount() < state.getLimit();
    }

    /** The unit's state, in a new period with no show counted once the current one has passed. */
    private TradPlusAdFrequency current(Context context, String unitId) {
        TradPlusAdFrequency state = read(context, unitId);
        long now = System.currentTimeMillis();
        // A start time of 0 means no window has begun. The period is in seconds, so 60 gives a
        // 60000 ms window; with period 0 every call opens a fresh window and resets the count.
        if (state.getStartTime() == 0 || now - state.getStartTime() >= state.getPeriod() * 1000) {
            state.setStartTime(now);
            state.setCount(0);
            write(context, unitId, state);
        }
        return state;
    }

    private TradPlusAdFrequency read(Context context, String unitId) {
        // When the unit has no stored state, or it fails to parse, a new TradPlusAdFrequency is
        // returned and nothing is written.
        String json = prefs(context).getString(unitId, "");
        if (!json.isEmpty()) {
            try {
                return JsonCodec.fromJson(json, TradPlusAdFrequency.class);
            } catch (IllegalArgumentException e) {
                LogUtil.logError("bad frequency state " + json);
            }
        }
        return new TradPlusAdFrequency();
    }

    private void write(Context context, String unitId, TradPlusAdFrequency state) {
        // apply writes to disk in the background, but the in-memory preferences hold the value at
        // once, so the next read in this process sees it.
        prefs(context).edit().putString(unitId, JsonCodec.toJson(state)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("frequency", Context.MODE_PRIVATE);
    }
}
