/*
 * Carries one progress-list row as three strings, with no parsing or checks. The team code has a
 * setter but no getter, so it can be written and never read back. Every field is null until it is
 * set.
 */
package net.pelrolix.item;

/**
 * One row of a progress list: a team and its completion rate. The rate is the percent string the
 * server sent ("0" to "100"); the list adapter parses it.
 */
public class PercentListItem {

	private String mTeamCode;
	private String mTeamTitle;
	private String mProgressRate;

	public void setmTeamCode(String mTeamCode) {
		this.mTeamCode = mTeamCode;
	}

	public String getmTeamTitle() {
		return mTeamTitle;
	}

	public void setmTeamTitle(String mTeamTitle) {
		this.mTeamTitle = mTeamTitle;
	}

	public String getmProgressRate() {
		return mProgressRate;
	}

	public void setmProgressRate(String mProgressRate) {
		this.mProgressRate = mProgressRate;
	}
}
