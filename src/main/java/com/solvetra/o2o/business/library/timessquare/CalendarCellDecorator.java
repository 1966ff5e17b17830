package com.solvetra.o2o.business.library.timessquare;

import java.util.Date;

/**
 * Cell views are reused, so a decorator that styles some dates must also undo that styling for the
 * others.
 */
public interface CalendarCellDecorator {

  /**
   * Called on the cell view before it is shown. Unused calendar cells will be reused for multiple cells, so
   * make sure to set any state on the date cell view.
   *
   * @param cellView the UI in which you should customize.
   * @param date the date for this cell. Useful for having a calendar specific decoration.
   */
  void decorate(CalendarCellView cellView, Date date);
}
