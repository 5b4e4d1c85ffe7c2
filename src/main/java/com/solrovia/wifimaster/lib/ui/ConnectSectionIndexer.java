/*
 * Turns per-section item counts into section start positions once, in the constructor, and answers
 * both lookups from that array.
 */
package com.solrovia.wifimaster.lib.ui;

import android.widget.SectionIndexer;

/**
 * Sections given as names and item counts, in list order: section i starts where the counts of
 * the sections before it end.
 */
public class ConnectSectionIndexer implements SectionIndexer {
	private final String[] sections;
	private final int[] positions;
	private final int count;

	public ConnectSectionIndexer(String[] sections, int[] counts) {
		this.sections = sections;
		this.positions = new int[counts.length];
		int position = 0;
		// A running sum: counts {2, 0, 3} give starts {0, 2, 2} and a total count of 5.
		for (int i = 0; i < counts.length; i++) {
			positions[i] = position;
			position += counts[i];
		}
		this.count = position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * The first position of the section, or -1 for a section that does not exist.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= positions.length) {
			return -1;
		}
		return positions[section];
	}

	/**
	 * The section holding the position, or -1 for a position outside the list.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= count) {
			return -1;
		}
		// Scans back from the last section to the first one whose start is not past the position.
		// With starts {0, 2, 2}, position 2 maps to section 2 and the empty section 1 is skipped.
		// An empty array never reaches this loop, because count is 0.
		int section = positions.length - 1;
		while (positions[section] > position) {
			section--;
		}
		return section;
	}
}
