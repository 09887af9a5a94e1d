/*
 * Measures wall-clock milliseconds elapsed since the last call to start, and calling start again
 * resets the origin.
 */
package date.period;

import java.util.Date;

class StopwatchImpl implements Stopwatch {
	/**
	 * Only checked for null to tell whether start has run; the time itself comes from startMillis.
	 */
	private Date startDate = null;
	private long startMillis = 0;
	@Override
	public long elapsedMillis() {
		try {
			long endTime = System.currentTimeMillis();
			// Before start nothing has elapsed. Wall-clock changes shift the result.
			if (startDate == null)
				return 0;
			return endTime - startMillis;
		} catch (Exception e) {
			return -1;
		}
	}
	@Override
	public void start() {
		startDate = new Date();
		startMillis = System.currentTimeMillis();
	}
	@Override
	public String toString() {
		return "Elapsed ms: " + elapsedMillis();
	}
}
