/*
 * Builds a week of Workout entries: generated sessions hold sets of reps with break times, and
 * empty Workouts fill the other days. generatePlan and generateAltPlan store the light-week flag
 * and intensity in static fields, set phase from the truncated seed, then pick a planner by
 * comparing length with switchThreshold. Each planner asks a choosePhaseTypes variant for a list
 * of SessionTypes, draws them in random order, builds each through addSessionByType or
 * addSessionByTypeAlt, and inserts blank days after it until the week reaches seven entries. The
 * build methods size sets as fractions of a randomly jittered length and take breaks from
 * estimateLoad; mergeShortBreaks and the summarize methods work on finished sessions.
 */
package com.ps.autocoach;

import android.util.Log;

import java.util.ArrayList;

public class TrainingPlan {

	/**
	 * sessions is the number of blank days addSessionByType asks for after this type's workout,
	 * and breaks is the number addSessionByTypeAlt asks for; planners cap either value so the week
	 * stays within seven entries.
	 */
	public enum SessionType {
		doublePyramd(2, 1),
		Pyramid(1, 0),
		reversePyramid(1, 0),
		equalTraining(1, 0),
        testDay(2, 1),
        dividedPyramid(2, 2);

		int sessions;
		int breaks;

		SessionType(int n, int k) {
			sessions = n;
			breaks = k;
		}

		int getSessions() {
			return sessions;
		}
		int getBreaks() {
            return breaks;
        }
	}

	/**
	 * Fractions of the jittered session length that bound the set sizes of the ramp builders;
	 * being public static, a change here affects every instance.
	 */
	public static float pyramidLowRatio = 0.35f;
	public static float pyramidHighRatio = 0.55f;

	public static float reverseLowRatio = 0.35f;
	public static float reverseHighRatio = 0.55f;

	protected static float doubleLowRatio = 0.25f;
	protected static float doubleHighRatio = 0.45f;

    protected static float equalRatio = 0.4f;

    /**
     * Ceilings passed to estimateLoad for break times by addSessionByType; the Alt values below
     * are used by addSessionByTypeAlt instead.
     */
    protected static int doubleCap = 120;
    protected static int pyramidCap = 120;
    protected static int reverseCap = 120;
    protected static int equalCap = 120;

    protected static int doubleCapAlt = 180;
    protected static int pyramidCapAlt = 180;
    protected static int reverseCapAlt = 180;
    protected static int equalCapAlt = 180;

    /**
     * Lengths below 45 go to planPrimary or planLow, and 45 or more go to planSecondary or
     * planHigh.
     */
    protected static int switchThreshold = 45;
    /**
     * Breaks after the second and third sets of every test session.
     */
    private static int midBreak = 180;
    private static int finalBreak = 120;

	protected final static String logTag = "TrainingPlan";

    /**
     * Read by addSessionByType and the choosePhaseTypes variants; stays maintaining until a
     * generate method overwrites it.
     */
    protected HeartRateZones.Zone phase = HeartRateZones.Zone.maintaining;

    private static TrainingPlan instance = null;

    /**
     * Static, written on every generate call and read by planners and builders, so all instances
     * share the last values written.
     */
    private static boolean lightWeek;
    private static float intensity;

	// Larger of an exponential and a logarithmic curve, clamped to [floor, ceiling]
	public static float estimateLoad(int length, float primaryWeight, float floor, float ceiling) {

		// With length 10 and primaryWeight 40 the exponential curve gives 32.49 * e^(0.25 * 1.631)
		// ≈ 48.8 and the log curve 125.1 * ln 10 - 367.12 ≈ -79.1, so 48.8 is kept and lies inside
		// [30, 120].
		float total = (float) (32.49f * Math.exp((length / primaryWeight) * 1.631f));
		float total2;
		// The guard keeps log away from zero, where it gives negative infinity, and from
		// negatives, where it gives NaN.
		if(length > 0) {
			total2 = (float) (125.1f * Math.log(length) - 367.12f);
		} else {
			total2 = 0;
		}

		if (total >= total2) total2 = total;
		if (total2 > ceiling) return ceiling;
		if (total2 < floor) return floor;
		return total2;

	}

	/**
	 * Both ends are reachable but only half as likely as inner values: randomBetween(4, 6) yields
	 * 4 and 6 a quarter of the time each and 5 half the time, while (1, 2) gives each value half
	 * the time.
	 */
	public static int randomBetween(int lo, int hi) {
		return (int) Math.round(Math.random() * (hi - lo)) + lo;
	}
	
	/**
	 * Appends one workout built with the regular caps and returns st's sessions value as the
	 * number of blank days to follow. doublePyramd gets recovery level + 4 sets, the ramps between
	 * 4 and aerobic level + 4 sets, equalTraining always 4, dividedPyramid 3 steps of two sets
	 * each, and testDay the fixed four-set test.
	 */
	private int addSessionByType(ArrayList<Workout> sessions, SessionType st, int length) {
        Workout next;
		switch(st) {
            case doublePyramd:
                next = buildPyramid(doubleLowRatio, doubleHighRatio, length,
                        phase.getRecoveryLevel()+4, doubleCap, intensity);
				sessions.add(next);
				break;
            case Pyramid:
                next = buildRampPyramid(pyramidLowRatio, pyramidHighRatio, length, randomBetween(4, phase.getAerobicLevel() + 4),
                        pyramidCap, intensity, true);
				sessions.add(next);
				break;
            case reversePyramid:
                next = buildRampPyramid(reverseLowRatio, reverseHighRatio, length, randomBetween(4, phase.getAerobicLevel() + 4),
                        reverseCap, intensity, false);
				sessions.add(next);
				break;
            case equalTraining:
                next = buildEqualSession(length, equalRatio, 4, equalCap, 100);
				sessions.add(next);
				break;
			case testDay:
                next = buildTestSession(0.25f, 0.75f, length, 5, 90, 100, true);
				sessions.add(next);
				break;
            case dividedPyramid:
				next = buildDividedPyramid(reverseLowRatio, reverseHighRatio, length, 3, 120,
                        intensity, false);
				sessions.add(next);
				break;
		}
        return st.getSessions();
	}

    public static Workout buildPyramid(float lowRatio, float highRatio, int length, int count, int breakLimit, float seed) {

        final double tightness = 0.05;

        // The jitter keeps altitude within 0.925 to 0.975 of length, truncated; length 40 gives 37
        // to 39.
        final int altitude = (int) ((float) (0.95f + (Math.random() - 0.5) * tightness) * length);

        Workout w = new Workout();

        // The step is doubled because the ratio climbs for count / 2 sets and then descends for
        // the rest.
        float pyramidRatio = (float) (highRatio - lowRatio) * 2.0f / (count + 1);
        float crtRatio = lowRatio;
        int rlen;

        // With low 0.25, high 0.45 and count 5 the step is 0.0667, giving ratios 0.25, 0.317,
        // 0.383, 0.317, 0.25; the peak stays below highRatio.
        for (int i = 0; i < count; i++) {
            rlen = Math.round(altitude * crtRatio);
            // The break comes from estimateLoad on this set against the full length, clamped to
            // [30, breakLimit] and truncated.
            w.addSet(rlen, (int) estimateLoad(rlen, length, 30, breakLimit));
            if (i < count / 2) crtRatio += pyramidRatio;
            else crtRatio -= pyramidRatio;
        }

        return w;
    }

    public static Workout buildRampPyramid(float lowRatio, float highRatio, int length, int count,
                                           int breakLimit, float seed, boolean raising) {

        final double tightness = 0.05;

        // Same jitter as buildPyramid, with altitude floored at 0.7 of length.
        float diceRoll = (float) (0.95f + (Math.random() - 0.5) * tightness);
        final int altitude = (int) ((diceRoll < 0.7 ? 0.7f : diceRoll) * length);

        Workout w = new Workout();

        float crtRatio = (raising)? lowRatio : highRatio;
        // Dividing by count + 1 stops the ramp one step short of the far end: low 0.35, high 0.55,
        // count 4 gives a step of 0.04 and ratios 0.35, 0.39, 0.43, 0.47 when raising, or 0.55,
        // 0.51, 0.47, 0.43 when falling.
        float pyramidRatio = (highRatio - lowRatio) / (count + 1);
        int rlen;

        for (int i = 0; i < count; i++) {
            rlen = Math.round(altitude * crtRatio);
            w.addSet(rlen, (int) estimateLoad(rlen, length, 30, breakLimit));
            if(raising) crtRatio += pyramidRatio;
            else crtRatio -= pyramidRatio;
        }

        return w;
    }

	/**
	 * Builds four sets with no randomness and marks the workout as a test. With the callers'
	 * values 0.25, 0.75, discardCount 5 and halfLength 40, ratio is 0.0833 and the sets are 10
	 * reps with break 90, 13 with midBreak, 40 with finalBreak, and 12 with break 90.
	 */
	public static Workout buildTestSession(float lowRatio, float highRatio, int halfLength, int discardCount, int lowBreak,
            int highBreak, boolean fitting) {

		Workout w = new Workout();

		float ratio = (highRatio - lowRatio) / (discardCount + 1);
        int lowLen = Math.round(lowRatio * halfLength);
		// The full halfLength is the longest set of the test.
		int highLen = Math.round(halfLength);

		w.addSet(lowLen, lowBreak);
		w.addSet(Math.round((lowRatio + ratio) * halfLength), midBreak);
		w.addSet(highLen, finalBreak);
		w.addSet(Math.round((lowRatio + ratio / 2) * halfLength), lowBreak);

        w.setType(Workout.WorkoutType.test);

        return w;
	}

	public static Workout buildEqualSession(int fullLength, float ratio, int count, int breakLimit, float seed) {

		final float tightness = 0.05f;
		// Jitter of plus or minus 2.5 percent around ratio * fullLength; fullLength 40 and ratio
		// 0.4 give about 16 reps, and estimateLoad(16, 40) gives a break of about 62.
		final int altitude = Math.round(((float) ((Math.random() - 0.5) * tightness) + 1) * ratio * fullLength);

		Workout w = new Workout();

		for(int i = 0; i < count; i++) {
			w.addSet(altitude, (int) estimateLoad(altitude, fullLength, 30, breakLimit));
		}

		return w;
	}

	/**
	 * Counterpart of addSessionByType using the Alt caps and the anaerobic and power levels of
	 * phase, including a random set count for equalTraining and 4 steps for dividedPyramid; it
	 * returns st's breaks value as the blank days to follow.
	 */
	private int addSessionByTypeAlt(ArrayList<Workout> sessions, SessionType st, int length) {

        Workout next;

		switch(st) {
            case doublePyramd:
                next = buildPyramid(doubleLowRatio, doubleHighRatio, length,
                        phase.getAnaerobicLevel()+4, doubleCapAlt, intensity);
				sessions.add(next);
				break;
            case Pyramid:
                next = buildRampPyramid(pyramidLowRatio, pyramidHighRatio, length, randomBetween(4, phase.getPowerLevel() + 4),
                        pyramidCapAlt, intensity, true);
				sessions.add(next);
				break;
            case reversePyramid:
                next = buildRampPyramid(reverseLowRatio, reverseHighRatio, length, randomBetween(4, phase.getPowerLevel() + 4),
                        reverseCapAlt, intensity, false);
				sessions.add(next);
				break;
            case equalTraining:
                next = buildEqualSession(length, equalRatio, randomBetween(4, phase.getPowerLevel() + 4), equalCapAlt, 100);
				sessions.add(next);
				break;
			case testDay:
                next = buildTestSession(0.25f, 0.75f, length, 5, 90, 100, true);
				sessions.add(next);
				break;
            case dividedPyramid:
				next = buildDividedPyramid(reverseLowRatio, reverseHighRatio, length, 4, 120,
                        intensity, false);
				sessions.add(next);
				break;
		}

        return st.getBreaks();
	}


    /**
     * Each step yields a main set and a short set, so the workout holds 2 * count sets stepping
     * from highRatio downward or from lowRatio upward.
     */
    public static Workout buildDividedPyramid(float lowRatio, float highRatio, int length, int count, int breakLimit, float seed,
            boolean raising) {

        final double tightness = 0.05;

        float dice = (float) (0.95f + (Math.random() - 0.5) * tightness);
        final int altitude = (int) ((dice < 0.7 ? 0.7f : dice) * length);

        Workout w = new Workout();

        float crtRatio = (raising)? lowRatio : highRatio;

        float pyramidRatio = (highRatio - lowRatio) / (count + 1);

		int bLen;
		float crtAlt;

        for(int i = 0; i < count; i++) {

			// each set is followed by a short one of a tenth of the altitude, at most 7
			crtAlt = altitude * crtRatio;
			bLen = Math.round(altitude * 0.10f);
			bLen = bLen > 7 ? 7 : bLen;

            // The break of 5 is within the threshold of mergeShortBreaks, which joins each main
            // set with its short set into one set.
            w.addSet(Math.round(crtAlt), 5);
			// The load is taken on the main and short sets together; floor 100 and the callers'
			// ceiling 120 keep this break between 100 and 120.
			w.addSet(Math.round(bLen), (int) estimateLoad(bLen + Math.round(crtAlt), length,
                    100, breakLimit));

            if(raising) crtRatio += pyramidRatio;
            else crtRatio -= pyramidRatio;

        }

        return w;

    }

	/**
	 * Compares the recommended break for a set of quantity reps with the break actually given;
	 * quantity 16, length 40 and breakLength 62 give 62 / 62 = 1.0.
	 */
	public float computeRatio(int length, int quantity, int breakLength) {
		float totalBreak = (int) estimateLoad(quantity, length, 0, 1000);
		// Keeps the numerator positive; a breakLength of 0 gives Infinity because float division
		// does not throw.
		if(totalBreak <= 0) totalBreak = 1;
		float ratio = totalBreak / breakLength;
		if(ratio < 0) return 0;
		return ratio;
	}

	/**
	 * Appends add empty Workouts and returns how many were added; zero or negative values add
	 * nothing, so callers pass 7 - count without checking it.
	 */
	public int addBlankSessions(ArrayList<Workout> sessions, int add) {
		if(add <= 0) return 0;
		for(int i = 0; i < add; i++)
			sessions.add(newSession());
		return add;
	}

	/**
	 * Fills types with the sessions to draw for the current phase: rest 1, maintaining 2,
	 * improving and hard 3, overreaching 4. The return value counts only blank days already
	 * appended to acc, which the caller adds to its day count.
	 */
	protected int choosePhaseTypes(ArrayList<Workout> acc, ArrayList<SessionType> types) {
		int added = 0;
		SessionType f;
		switch(phase) {
			// Rest appends two or three blank days directly, and these take week slots ahead of
			// the single drawn session.
			case rest:
                types.add(SessionType.doublePyramd);
                return added + addBlankSessions(acc, randomBetween(2, 3));
            case maintaining:
				f = randomSessionType();
                break;
            case improving:
                types.add(SessionType.doublePyramd);
				f = SessionType.Pyramid;
                break;
            case hard:
                types.add(SessionType.doublePyramd);
				f = randomSessionType();
                break;
            case overreaching:
                types.add(SessionType.doublePyramd);
				types.add(randomSessionType());
				f = randomSessionType();
                break;
			// Any other zone leaves types empty, and planPrimary then fills the week with blanks.
			default:
				return added;
        }

		types.add(f);
		types.add(randomSessionType());
		return added;

	}

	/**
	 * Each of the four types comes back with probability one quarter; testDay and dividedPyramid
	 * are never drawn here.
	 */
	protected SessionType randomSessionType() {

		double dieD = Math.random();

		if (dieD <= 0.25) return SessionType.doublePyramd;
		if (dieD <= 0.5) return SessionType.Pyramid;
		if (dieD <= 0.75) return SessionType.reversePyramid;
		return SessionType.equalTraining;

	}

	/**
	 * An empty Workout with no sets; summarizeSession gives it count 0, so summarizeRange skips
	 * it.
	 */
	public Workout newSession() {
		return new Workout();
	}

	/**
	 * Returns count 1 for any session with sets, the summed reps per length, and the mean of
	 * computeRatio over the sets.
	 */
	public PlanSummary summarizeSession(Workout w, int length) {

		PlanSummary rst = new PlanSummary();
		ArrayList<Workout.WorkoutSet> sets = w.getSets();

		if(sets.size() > 0) {

			rst.count = 1;

			Workout.WorkoutSet crt;

			// The last set is left out. For sets (16, 62) and (16, 62) with length 40 only the
			// first counts, giving totalQuantity 0.4 and averageBreak 1.0; a single-set session
			// yields count 1 with both sums at 0.
			for (int i = 0; i < sets.size() - 1; i++) {

				crt = sets.get(i);
				rst.totalQuantity += (float) crt.reps / length;
				rst.averageBreak += computeRatio(length, crt.reps, crt.breaks);

			}

			rst.averageBreak = sets.size() - 1 == 0 ? rst.averageBreak :
					rst.averageBreak / (sets.size() - 1);

		}

		return rst;

	}

	/**
	 * Summarizes sessions in the half-open range [fromIndex, toIndex), clamped to the list;
	 * averageBreak is the mean of the per-session averages and count is the number of non-blank
	 * sessions.
	 */
	public PlanSummary summarizeRange(ArrayList<Workout> sessions, int fromIndex,
									  int toIndex, int halfLen) {

		PlanSummary rst = new PlanSummary();
        ArrayList<PlanSummary> summaries = new ArrayList<>();

		if(fromIndex < 0) {
			fromIndex = 0;
		}

		if(fromIndex < 0 || fromIndex > sessions.size()) return rst;

		float sumQuantity = 0;
		float sumRatio = 0;

		for(; fromIndex < toIndex && fromIndex < sessions.size() && fromIndex >= 0; fromIndex += 1) {
            PlanSummary crt = summarizeSession(sessions.get(fromIndex), halfLen);

            if(crt.count > 0) {
				summaries.add(crt);
                sumQuantity += crt.totalQuantity;
                sumRatio += crt.averageBreak;
            }
		}

		if(summaries.size() != 0)
			rst.averageBreak = sumRatio / summaries.size();

        rst.count = summaries.size();
        rst.totalQuantity = sumQuantity;

		return rst;

	}

	/**
	 * count is a float so it can be averaged alongside the other fields; it is 0 or 1 for one
	 * session and the number of non-blank sessions for a range.
	 */
	static class PlanSummary {

		float totalQuantity = 0;
		float averageBreak = 0;
		float count = 0;

	}

	// Joins every set with a break of at most 10 to the set after it
	public Workout mergeShortBreaks(Workout w) {

        ArrayList<Workout.WorkoutSet> sets = w.getSets();
		Workout mergedSession = new Workout();

        // Sessions with fewer than two sets are returned as the same instance.
        if(sets.size() < 2) return w;

        int crtIndex = 0;
        Workout.WorkoutSet crt = sets.get(0);
        Workout.WorkoutSet prev = crt;

		boolean merged = false;

		while(crtIndex < sets.size()) {

            crt = sets.get(crtIndex);

            // Merging is pairwise: the next set is consumed whatever its break, and the merged set
            // is not checked again. For example (20, 5), (4, 110), (18, 5), (4, 110) becomes (24,
            // 115), (22, 115).
            if (crt.breaks <= 10 && crtIndex < sets.size() - 1) {

                crtIndex++;
                prev = sets.get(crtIndex);

                int nlen = crt.reps + prev.reps;
                int nsec = crt.breaks + prev.breaks;

                crtIndex++;

                mergedSession.addSet(nlen, nsec);
				merged = true;

            } else {

                mergedSession.addSet(crt.reps, crt.breaks);
                crtIndex++;

            }

        }

		if(merged) {
            Log.i(logTag, "***************************");
            Log.i(logTag, "Before connection:");
            logSession(logTag, w);
            Log.i(logTag, "After connection:");
            logSession(logTag, mergedSession);
            Log.i(logTag, "***************************");
        }

		// w's sets are only read, so the original session is returned unchanged when nothing
		// merged.
		return merged? mergedSession : w;

	}

	/**
	 * Returns a new list in the same order, holding the original Workout for each session that had
	 * nothing to merge.
	 */
	ArrayList<Workout> mergeAll(ArrayList<Workout> sessions) {

		ArrayList<Workout> rst = new ArrayList<Workout>();
		Workout crtSession;

		int len = sessions.size();

		for(int i = 0; i < len; i++) {
			crtSession = sessions.get(i);
			crtSession = mergeShortBreaks(crtSession);
			rst.add(crtSession);
		}

		return rst;
	}

	public void logSession(String tag, Workout w) {

        ArrayList<Workout.WorkoutSet> sets = w.getSets();
        Log.i(tag, "----------------------------------------------");
        Log.i(tag, "size: " + sets.size());
        for(Workout.WorkoutSet set : sets)
            Log.i(tag, "quantity: " + set.reps + "   break: " + set.breaks);
        Log.i(tag, "----------------------------------------------");

    }

	/**
	 * Appends exactly seven entries counted from this call: optional leading blanks, then each
	 * drawn type's workout followed by its sessions value in blank days, with padding at the end.
	 */
	protected void planPrimary(ArrayList<Workout> acc, int length, int draft) {

		int count = 0;
		int sessionCount;
		int addBc = 0;

		ArrayList<TrainingPlan.SessionType> sessionTypes = new ArrayList<TrainingPlan.SessionType>();

		// Leading blanks of one or two days come only when draft is 0 and the week is not light.
		if(draft == 0 && !lightWeek) {

			addBc = randomBetween(1, 2);
			addBlankSessions(acc, addBc);
			count += addBc;

		}

		int pc = choosePhaseTypes(acc, sessionTypes);
		count += pc;

		TrainingPlan.SessionType crt;
		int crtIndex;
		int limitCount = 0;
		// The extra pass lets the loop reach the else branch and pad once every type has been
		// drawn.
		int limit = sessionTypes.size() + 1;

		while(limitCount < limit) {

			if(count >= 7) break;

			if(sessionTypes.size() > 0) {

				crtIndex = randomBetween(0, sessionTypes.size() - 1);

				crt = sessionTypes.get(crtIndex);
				sessionTypes.remove(crtIndex);
				sessionCount = addSessionByType(acc, crt, length);

				limitCount++;
				count++;

				// Trims the trailing blanks so count never passes seven.
				if (count + sessionCount > 7) sessionCount = 7 - count;
				count += addBlankSessions(acc, sessionCount);
				if (count >= 7) break;

			} else {
				count += addBlankSessions(acc, 7 - count);
				break;
			}

		}

		addBlankSessions(acc, 7 - count);

	}
	
	/**
	 * Appends to acc without clearing it.
	 */
	public void generatePlan(ArrayList<Workout> acc, int length, int draft, boolean light, float seed) {
        TrainingPlan.lightWeek = light;
        TrainingPlan.intensity = seed;
        // The seed is truncated, so 2.7 and 2.2 select the same zone.
        phase = HeartRateZones.Zone.fromValue((int) seed);
		if(length < switchThreshold) {
			planPrimary(acc, length, draft);
		} else {
			planSecondary(acc, length, draft);
		}
	}

	/**
	 * Alt type lists: rest 2, maintaining 3, improving 3, hard 4, overreaching 4 sessions. Rest
	 * also appends one or two blank days and returns that count.
	 */
	protected int choosePhaseTypesAlt(ArrayList<Workout> acc, ArrayList<SessionType> types) {
		int added = 0;
		SessionType f;
		switch(phase) {
			case rest:
                types.add(SessionType.doublePyramd);
                types.add(randomSessionType());
                return added + addBlankSessions(acc, randomBetween(1, 2));
            case maintaining:
                types.add(randomSessionType());
				types.add(randomSessionType());
				f = SessionType.doublePyramd;
                break;
            case improving:
                types.add(SessionType.doublePyramd);
				types.add(SessionType.reversePyramid);
				f = randomSessionType();
                break;
            case hard:
                types.add(SessionType.doublePyramd);
				types.add(randomSessionType());
				types.add(randomSessionType());
				f = randomSessionType();
                break;
            case overreaching:
                types.add(SessionType.doublePyramd);
				types.add(SessionType.Pyramid);
				types.add(SessionType.doublePyramd);
				f = randomSessionType();
                break;
			default:
				return added;
        }

		types.add(f);
		return added;

	}

	/**
	 * Same setup as generatePlan, but routes to the test-day planners planLow and planHigh.
	 */
	public void generateAltPlan(ArrayList<Workout> acc, int length, int draft, boolean light, float seed) {
        TrainingPlan.lightWeek = light;
        TrainingPlan.intensity = seed;
        phase = HeartRateZones.Zone.fromValue((int) seed);
		if(length < switchThreshold) {
			planLow(acc, length, draft);
		} else {
			planHigh(acc, length, draft);
		}
	}

	/**
	 * Like planPrimary, but draws from choosePhaseTypesAlt and builds through addSessionByTypeAlt;
	 * the loop runs once per type, and the final call pads the week.
	 */
	protected void planSecondary(ArrayList<Workout> acc, int length, int draft) {

		int count = 0;
		int sessionCount;
		int addBc = 0;

		ArrayList<SessionType> sessionTypes = new ArrayList<SessionType>();

		if(draft == 0 && !lightWeek) {

			addBc = randomBetween(1, 2);
			addBlankSessions(acc, addBc);
			count += addBc;

		}

		count += choosePhaseTypesAlt(acc, sessionTypes);

		SessionType crt;
		int crtIndex;
		int limitCount = 0;
		int limit = sessionTypes.size();
		int repeatCount = 0;

		while(limitCount < limit) {

			if(count >= 7) break;

			if(sessionTypes.size() > 0) {
				crtIndex = (int) Math.round(Math.random() * (sessionTypes.size() - 1));

				crt = sessionTypes.get(crtIndex);
				sessionTypes.remove(crtIndex);
				sessionCount = addSessionByTypeAlt(acc, crt, length);

				// repeatCount is reset only when it triggers, so every second zero-break type
				// drawn gets one or two blank days. Pyramid, doublePyramd, reversePyramid gives
				// repeatCount 1, then one blank, then repeatCount 2 and one or two blanks.
				if(sessionCount == 0) {
					repeatCount += 1;
					if(repeatCount >= 2) {
						sessionCount = randomBetween(1, 2);
						repeatCount = 0;
					}

				}

				limitCount++;
				count++;

				if (count + sessionCount > 7) sessionCount = 7 - count;
				count += addBlankSessions(acc, sessionCount);
				if (count >= 7) break;

			} else {
				count += addBlankSessions(acc, 7 - count);
				break;
			}

		}

		addBlankSessions(acc, 7 - count);

	}


	/**
	 * Returns exactly one type: reversePyramid for rest, maintaining and improving, and
	 * doublePyramd for every other zone.
	 */
	protected int choosePhaseTypesLow(ArrayList<Workout> acc, ArrayList<SessionType> types) {
		int added = 0;
		SessionType crt;
		switch(phase) {
			case rest:
                crt = SessionType.reversePyramid;
                break;
            case maintaining:
                crt = SessionType.reversePyramid;
				break;
            case improving:
                crt = SessionType.reversePyramid;
				break;
            default:
				crt = SessionType.doublePyramd;
        }

		types.add(crt);
		return added;

	}

	protected void planLow(ArrayList<Workout> acc, int length, int draft) {

		int count = 0;
		int sessionCount;
		// draft 0 gives three leading blanks and draft 1 gives two; light weeks skip them.
		int addBc = 3 - draft;
		if(addBc <= 0) addBc = 0;

		ArrayList<SessionType> sessionTypes = new ArrayList<SessionType>();

		if(!lightWeek) {
			count += addBlankSessions(acc, addBc);
		}

		count += choosePhaseTypesLow(acc, sessionTypes);
		// the test day itself
		count += 1;
		// The test day is added without a bound check; its sessions value of 2 adds two blanks
		// after it, which for a draft of 0 or more keeps count at six or less.
		count += addBlankSessions(acc, addSessionByType(acc, SessionType.testDay, length));

		SessionType crt;
		int crtIndex;
		// Starting at 1 with limit size + 1 makes the loop run once per drawn type, which here
		// means a single pass.
		int limitCount = 1;
		int limit = sessionTypes.size() + 1;
		int repeatCount = 0;

		while(limitCount < limit) {

			if(count >= 7) break;

			if(sessionTypes.size() > 0) {

                crtIndex = (int) Math.round(Math.random() * (sessionTypes.size() - 1));

                crt = sessionTypes.get(crtIndex);
                sessionTypes.remove(crtIndex);
                sessionCount = addSessionByType(acc, crt, length);

                if (sessionCount == 0) {
                    repeatCount += 1;
                    if (repeatCount >= 2) {
                        sessionCount = randomBetween(1, 2);
                        repeatCount = 0;
                    }
                }

				limitCount++;
                count++;

                if (count + sessionCount > 7) sessionCount = 7 - count;
                count += addBlankSessions(acc, sessionCount);

                if (count >= 7) break;

			} else {
				count += addBlankSessions(acc, 7 - count);
				break;
			}

		}

		addBlankSessions(acc, 7 - count);

	}

	/**
	 * Always adds reversePyramid, preceded by Pyramid for zones other than rest, maintaining and
	 * improving.
	 */
	protected int choosePhaseTypesHigh(ArrayList<Workout> acc, ArrayList<SessionType> types) {
		int added = 0;
		switch(phase) {
			case rest:
			case maintaining:
			case improving:
				break;
            default:
				types.add(SessionType.Pyramid);
        }

        types.add(SessionType.reversePyramid);
		return added;

	}

	public void planHigh(ArrayList<Workout> acc, int length, int draft) {

		int count = 0;
		int sessionCount;
		int addBc = 3 - draft;
		if(addBc <= 0) addBc = 0;

		ArrayList<SessionType> sessionTypes = new ArrayList<SessionType>();

		if(!lightWeek) {
			count += addBlankSessions(acc, addBc);
		}

		count += choosePhaseTypesHigh(acc, sessionTypes);
		// the test day itself
		count += 1;

		// The Alt builder returns testDay's breaks value, so one blank follows the test here.
		count += addBlankSessions(acc, addSessionByTypeAlt(acc, SessionType.testDay, length));

		// Light weeks get their one or two blanks after the test day instead of at the start of
		// the week.
		if(lightWeek) count += addBlankSessions(acc, randomBetween(1, 2));

		SessionType crt;
		int crtIndex;
		int limitCount = 1;
		int limit = sessionTypes.size() + 1;
		int repeatCount = 0;

		while(limitCount < limit) {

			if(count >= 7) break;

			if(sessionTypes.size() > 0) {
				crtIndex = (int) Math.round(Math.random() * (sessionTypes.size()-1));

				crt = sessionTypes.get(crtIndex);
				sessionTypes.remove(crtIndex);
				sessionCount = addSessionByTypeAlt(acc, crt, length);

				if(sessionCount == 0) {
					repeatCount += 1;
					if(repeatCount >= 2) {
						sessionCount = randomBetween(1, 2);
						repeatCount = 0;
					}
				}

				limitCount++;
				count++;

				if (count + sessionCount > 7) sessionCount = 7 - count;
				count += addBlankSessions(acc, sessionCount);
				if (count >= 7) break;

			} else {
				count += addBlankSessions(acc, 7 - count);
				break;
			}

		}

		addBlankSessions(acc, 7 - count);

	}

}
