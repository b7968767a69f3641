/*
 * A PlotItem whose only constructor, which is protected, passes null to the superclass.
 */
package com.ps.autocoach;

public class StatItem extends PlotItem {
	
	protected StatItem() {
		super(null);
	}

}
