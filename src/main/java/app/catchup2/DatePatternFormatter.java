/*
 * Prints one calendar field of the range's start time using the formatters owned by a
 * CatchupTemplate. Index 0 to 4 select month, day, hour, minute and second. Any other index, such
 * as the 5 used for {Y}, selects the year.
 */
package app.catchup2;

public final class DatePatternFormatter implements CatchupTemplate.Placeholder {

    public final int index;
    public final CatchupTemplate owner;

    public DatePatternFormatter(CatchupTemplate owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final String format(CatchupTimeRange timeRange) {
        long millis = timeRange.start;

        switch (index) {
            case 0:
                return owner.monthFormat.print(millis);
            case 1:
                return owner.dayFormat.print(millis);
            case 2:
                return owner.hourFormat.print(millis);
            case 3:
                return owner.minuteFormat.print(millis);
            case 4:
                return owner.secondFormat.print(millis);
            default:
                return owner.yearFormat.print(millis);
        }
    }
}
