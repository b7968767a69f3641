/*
 * Holds one workout as an ordered list of sets, together with a cursor position, a scheduling
 * state and a plan index. The state and the plan index each have a saved copy that can be
 * restored. loadSets reads sets from the "reps;break;" text that toString writes. Every change to
 * the list through addSet, loadSets, moveUp, moveDown and removeRemainingSets recomputes maxIndex.
 * advance and retreat keep position between 0 and the set count, and getCurrentSet returns null at
 * the upper end. The statistics methods each scan the whole list.
 */
package com.ps.autocoach;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A workout is an ordered list of sets, each a rep count and the break after it. Natural ordering
 * follows the saved plan index.
 */
public class Workout implements  Comparable{


	/**
	 * Shared counter read by the no-argument constructor to number instances in serial; the
	 * pattern constructor leaves both untouched.
	 */
	static int instanceCount;
	BarChartView plot;
	int position = 0;
	long timestamp = 0;
	int planIndex = 0;
	int savedPlanIndex = 0;
	int serial = 0;
	private long lastStamp = 0;
	boolean marked = false;
	boolean scheduledBefore = false;
	int overdays = 0;
	private boolean flagged = false;
	/**
	 * Index of the first set with the most reps, or -1 before any set has been counted.
	 */
	int maxIndex = -1;
	String title;
	String rhythm;
	String comment;
	

    protected WorkoutType type = WorkoutType.standard;
	protected WorkoutType originalType = WorkoutType.standard;
	WorkoutState state = WorkoutState.sheduled;
	WorkoutState savedState = WorkoutState.sheduled;
	ArrayList<WorkoutSet> sets;
	
	public enum WorkoutState{
		sheduled(0),
		done(1),
		timePoint(2),
		current(3),
		currentBreak(4);

		int code = 0;

		WorkoutState(int c)
		{
			code = c;
		}

		/**
		 * Returns the same number as each state's code field, for example currentBreak gives 4.
		 */
		public static int getCode(WorkoutState state)
		{
			switch (state){
				case done:
					return 1;
				case sheduled:
					return 0;
				case current:
					return 3;
				case currentBreak:
					return 4;
				case timePoint:
					return 2;

			}


			return 0;
		}

	}
	
	public enum WorkoutType {

		standard(0),
		test(1);

		int code = 0;


		WorkoutType(int c) {
			code = c;
		}

		/**
		 * Any code other than 0 maps to test, so an unknown value such as 5 is read as a test
		 * workout.
		 */
		public static WorkoutType fromCode(int code)
		{
			switch(code)
			{
				case 0:
					return WorkoutType.standard;
				case 1:
					return  WorkoutType.test;
				default:
					return test;

			}


		}

		public int getCode() {
			return code;
		}
		
	}
	
	class WorkoutSet{
		WorkoutSet(int r, int b)
		{
			reps = r;
			breaks = b;
		}
		
		WorkoutSet() {
			
		}


		int reps;
		int breaks;
	}

	/**
	 * A set is two-digit when it has 10 to 99 reps. Together with countSingleDigitSets (below 10)
	 * and countLongSets (100 or more), this counts every set exactly once.
	 */
	public int countTwoDigitSets(){
		int c = 0;
		for (WorkoutSet set : sets){
			if (set.reps > 9 && set.reps < 100)
				c++;
		}
		return c;

	}

	public int countLongSets(){
		int c = 0;
		for (WorkoutSet set : sets){
			if (set.reps >= 100 )
				c++;
		}
		return c;
	}

	public int countSingleDigitSets(){
		int c = 0;
		for (WorkoutSet set : sets){
			if (set.reps < 10)
				c++;
		}
		return c;
	}

	/**
	 * position may reach the set count, one past the last set, and getCurrentSet then returns
	 * null.
	 */
	public void advance()
	{
		int setCount = sets.size();
		if (position < setCount)
			position++;
	}

	public void retreat()
	{
		if (position > 0)
			position--;
	}






	public int getHighestReps() {
		int result = 0;

		for (WorkoutSet set : sets)
		{
			if (set.reps > result)
				result = set.reps;
		}

		return  result;
	}

	/**
	 * A strict greater-than keeps the earliest of equal maxima; for example, reps 5, 8, 8 give
	 * maxIndex 1. With no sets the loop is skipped and -1 stays.
	 */
	protected void updateMaxIndex() {

		if (sets.size() == 0)
			maxIndex = -1;

		// Starts below any count, so the first set is taken even when no set has reps.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < sets.size(); i++)
		{
			WorkoutSet ws = sets.get(i);
			if (ws.reps > max) {
				max = ws.reps;
				maxIndex = i;
			}
		}


	}



	Workout() {
		resetSerial();
		sets = new ArrayList<WorkoutSet>();
		serial = instanceCount;
		instanceCount++;
	}
	
	public WorkoutSet getCurrentSet(){
		int setCount = sets.size();
		
		if (position < setCount){
			return this.sets.get(position);
		}
		else
			return null;
		
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public void reset(){
		this.position = 0;
		state = WorkoutState.sheduled;
		savedState = WorkoutState.sheduled;
	}
	
	public ArrayList<WorkoutSet> getSets(){
		return this.sets;
	}
	
	/**
	 * Drops the set at position and all sets after it; for example, position 2 in five sets keeps
	 * the first two. Since position never exceeds the size, the sublist range is valid.
	 */
	public void removeRemainingSets(){
		sets.subList(this.position, sets.size()).clear();
		updateMaxIndex();

	}
	
	public void mark(){
		marked = true;
	}
	
	public void unmark(){
		marked = false;
	}
	
	public boolean isMarked(){
		return marked;
	}
	
	public synchronized int getOverdays(){
		return overdays;
	}
	
	public void resetOverdays(){
		overdays = 0;
	}
	
	public boolean isFlagged(){
		return flagged;
	}
	
	Workout(String pattern, long timestamp, int planIndex, WorkoutState state){
		this.timestamp = timestamp;
		this.planIndex = planIndex;
		// Saved copies start equal to the loaded values, so isPlanIndexChanged is false and
		// restoreState returns to this state.
		this.savedPlanIndex = this.planIndex;
		this.state = state;
		this.savedState = state;
		loadSets(pattern);
	}


	
	/**
	 * With no sets the flag is cleared as well, so it stays false if sets are added later.
	 */
	public boolean isScheduledBefore() {
		if(this.getSetCount() > 0)
			return this.scheduledBefore;
		else{
			this.scheduledBefore = false;
		}
		return false;
	}
	

	public WorkoutType getType() {
		return type;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public void setPlanIndex(int planIndex){
		this.planIndex = planIndex;
	}
	
	/**
	 * A zero rep count is stored as 1; for example, addSet(0, 60) adds a set of 1 rep with a 60
	 * break. Other values are kept as given.
	 */
	public void addSet(int reps, int pause){
        int r = reps;
        if (reps == 0)
            r = 1;
		sets.add(new WorkoutSet(r, pause));
		updateMaxIndex();
	}
	
	public void setType(WorkoutType t){
		this.type = t;
	}

	/**
	 * Also overwrites the saved copy, so a later restoreState keeps this state; setStateOnly
	 * changes only the live state.
	 */
	public void setState(WorkoutState state) {
		this.state = state;
		this.savedState = state;
	}
	
	public void setPlot(BarChartView plot){
		this.plot = plot;
	}
	
	// parses "reps;break;reps;break;..." as written by toString()
	public void loadSets(String pattern){

		// Items are read in pairs. "10;60;12;0;" splits into four items, because split drops the
		// trailing empty string, and gives sets (10,60) and (12,0). With fewer than two items the
		// list stays empty and maxIndex is not recomputed.
		sets = new ArrayList<WorkoutSet>();
		String[] items = pattern.split(";");
		if (items.length < 2)
			return;

		for (int i = 0; i < items.length; i+=2){
			String s1 = items[i];
			String s2 = items[i+1];

			int reps = Integer.parseInt(s1);
			int pause = Integer.parseInt(s2);
			sets.add(new WorkoutSet(reps, pause));
		}
		updateMaxIndex();

	}

	public int compareByPlanIndex(Workout other)
	{
		// Uses the saved indexes, so unsaved moves do not change the ordering.
		return this.savedPlanIndex - other.savedPlanIndex;
	}
	
	/**
	 * An index past the end gives a new set with 0 reps and 0 breaks instead of an exception.
	 */
	public WorkoutSet getSet(int num){
		if (num >= sets.size()){
			return new WorkoutSet();			
		}
		else return sets.get(num);
	}
	
	public void setStateOnly(WorkoutState workoutState) {
		this.state = workoutState;
		
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	/**
	 * Swaps the set with the one before it; position 0 has none and is rejected.
	 */
	public boolean moveUp(int position){
		if (position < 1)
			return false;
		
		Collections.swap(sets, position, position - 1);
		updateMaxIndex();
		return true;
	}

	@Override
	public int compareTo(Object wo) {
		return this.compareByPlanIndex((Workout) wo);
	}

	public void setScheduledBefore(boolean scheduledBefore) {
		this.scheduledBefore = scheduledBefore;
	}

	/**
	 * The set after position must exist; with three sets, position 1 is moved and position 2 is
	 * rejected.
	 */
	public boolean moveDown(int position) {
		
		if (sets.size() < (position + 2))
			return false;

		Collections.swap(sets, position, position + 1);
		updateMaxIndex();
		return true;
			 
	
	}

	public synchronized void setOverdays(int overdays) {
		this.overdays = overdays;
		
	}
    public BarChartView getPlot() {
       
    	return plot;
    }

	public void resetSerial() {
		serial = 0;
	}
	
	public void reinitialize(){
		resetSerial();
	}

	public void savePlanIndex(){
		savedPlanIndex = planIndex;
	}
	
	public void restoreState(){
		state = savedState;
	}

	public void restorePlanIndex() {
		planIndex = savedPlanIndex;
	}
	
	public boolean isPlanIndexChanged(){
		return (savedPlanIndex != planIndex);
	}

	public WorkoutState getState(){
		return this.state;
	}

	/**
	 * Every set ends with a separator, so two sets give "10;60;12;0;" and an empty list gives "".
	 */
	public String toString(){
		String result = "";
		for (WorkoutSet set : sets)
			result += set.reps + ";"+ set.breaks+";";
		
		return result;
	}

	public int getTotalReps() {
		int c = 0;
		for (WorkoutSet s1 : sets)
			{
                c +=s1.reps;
			}
		return c;
	}
	/**
	 * Starts at 0, so an empty list or one with only non-positive reps returns 0.
	 */
	public int getPeakReps(){

		int c = 0;
		for (WorkoutSet s1: sets){
			if (s1.reps > c)
				c = s1.reps;

		}

		return c;

	}

	public int getHighestBreak() {
		int c = 0;
		for (WorkoutSet s1 : sets){
			if (s1.breaks > c)
				c = s1.breaks;

		}

		 		return c;
	}

	public int getSetCount(){
		return sets.size();
	}

}
