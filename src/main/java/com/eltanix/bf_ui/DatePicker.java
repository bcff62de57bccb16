/*
 * Shows a dialog with month, day and year wheels on behalf of native code, and reports the chosen
 * date or a cancellation back through a native callback. showDatePicker is the entry point: it
 * stores the caller's callback handle in the static m_handle, converts the second-based times to
 * milliseconds, and builds and shows the dialog on the main thread. The constructor sizes the
 * window, configures the three NumberPickers, wires their listeners and orders them to match the
 * locale's date pattern. The listeners update the selected fields and clamp the date, but only
 * while every wheel is idle. Done and cancel both pass the handle from m_handle.swap() to
 * nativeDatePickerDismissed.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * Custom date picker dialog
 */

public class DatePicker extends AppCompatDialog 
{
    // callback handle, set immediately when date picker shown
   private static NativeHandle m_handle = new NativeHandle();
      
   // defaults
   private float m_widthPercentPortrait = 0.6f;
   /**
    * Width-to-height ratio used to derive every dialog height from a width.
    */
   float m_aspectRatio = 1.333f;
   
   // minimum dimensions
   private int m_minWidth = 950; 
   /**
    * Depends on field order: m_minWidth and m_aspectRatio must be initialized above this line.
    * With the defaults, 950 / 1.333 = 712.68, which truncates to 712.
    */
   private int m_minHeight = (int) (m_minWidth / m_aspectRatio);
   
   // used to check if number picker has stopped scrolling
   private boolean m_yearStable = true;
   /**
    * Each flag is false while its wheel is scrolling. The three correction methods do nothing
    * unless all three flags are true, so a fling is not overridden mid-motion.
    */
   private boolean m_dayStable = true;
   private boolean m_monthStable = true;
   
   // UI pickers
   private android.widget.NumberPicker m_pickerYear = null;
   private android.widget.NumberPicker m_pickerDay = null;
   private android.widget.NumberPicker m_pickerMonth = null;
   
   // dates (current date initially)
   private int m_selectedMonth = getCurrentMonth();
   /**
    * These initializers run before the constructor body, which overwrites all nine date fields
    * from the supplied timestamps.
    */
   private int m_selectedDay = getCurrentDay();
   private int m_selectedYear = getCurrentYear();
   private int m_minMonth = 0;
   private int m_minDay = 1;
   private int m_minYear = m_selectedYear - 100;
   private int m_maxMonth = 0;
   private int m_maxDay = 1;
   private int m_maxYear = m_selectedYear + 100;
   /**
    * Seconds since the epoch, filled only when Done is pressed.
    */
   private double m_selectedDateUnixTime = 0; 
   
   // height and width of dialog
   private int m_width;
   private int m_height;
   
   /**
    * The three times are in seconds and may be fractional. A null return means the dialog was
    * queued on the main thread, not that it has already appeared. An error is returned when there
    * is no main activity, or when m_handle.set refuses the handle because a picker is already
    * showing.
    */
   public static PlatformError showDatePicker(double minimumDateUnixTime, double maximumDateUnixTime, double selectedDateUnixTime, final String buttonText, final long callbackHandle)
   {
      PlatformError error = null;
      
      final Activity activity = ApplicationContext.getMainActivityInstance();
      if (activity == null)
      {
         error = UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null.");
      }
      else if (!m_handle.set(callbackHandle))
      {
         error = UIResponse.createError(UIResponse.REQUEST_IN_FLIGHT, "Date Picker already being displayed.");
      }
      else
      {
         // Converts seconds to milliseconds; for example, 1.5 becomes 1500. The long cast
         // truncates any fraction of a millisecond toward zero.
         final long minimumDateUnixTimeMillis = (long) (1000.0 * minimumDateUnixTime);
         final long maximumDateUnixTimeMillis = (long) (1000.0 * maximumDateUnixTime);
         final long selectedDateUnixTimeMillis = (long) (1000.0 * selectedDateUnixTime);
         
         // The dialog must be created and shown on the UI thread, so the converted values are
         // captured as finals for the Runnable.
         ApplicationContext.runOnMainThread(new Runnable()
         {
            public void run()
            {
               DatePicker datePicker = new DatePicker(activity, minimumDateUnixTimeMillis, maximumDateUnixTimeMillis, selectedDateUnixTimeMillis, buttonText);
               datePicker.show();
            }
         });
      }
      
      return error;
   }
   
   /**
    * The context must be an Activity, because it is cast to one to read the display metrics.
    */
   public DatePicker(Context context, long minimumDate, long maximumDate, long selectedDate, String confirmBtnText) 
   {
      super(context, R.style.DatePicker);
      
      setContentView(R.layout.date_picker);

      // get display metrics
      DisplayMetrics dm = new DisplayMetrics();
      ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);    
      
      // save min, max and selected dates
      Calendar calendar = Calendar.getInstance();

      // Calendar uses the default time zone, so each timestamp is split into a local 0-based
      // month, day of month and year.
      calendar.setTimeInMillis(minimumDate);
      m_minMonth = calendar.get(Calendar.MONTH);
      m_minDay = calendar.get(Calendar.DAY_OF_MONTH);
      m_minYear = calendar.get(Calendar.YEAR);
   
      calendar.setTimeInMillis(maximumDate);
      m_maxMonth = calendar.get(Calendar.MONTH);
      m_maxDay = calendar.get(Calendar.DAY_OF_MONTH);
      m_maxYear = calendar.get(Calendar.YEAR);
   
      calendar.setTimeInMillis(selectedDate);
      m_selectedMonth = calendar.get(Calendar.MONTH);
      m_selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
      m_selectedYear = calendar.get(Calendar.YEAR);
           
      int minWidth = m_minWidth;
      int minHeight = m_minHeight;
      
      // default - portrait orientation
      // correct if landscape orientation
      int width = dm.widthPixels;
      int height = dm.heightPixels;
      // Uses the shorter screen side as the width basis, so a 2340x1080 landscape screen sizes
      // like a 1080-pixel-wide portrait one.
      if (width > height)
      {
         width = height;
      }
      
	   // correct min width variable if the screen is too small for it.
	   // allow for a 5 percent border on each side
	   if(m_minWidth > width)
	   {
	   	// Keeps a 5% border on each side of a narrow screen. For example, width 800 gives a
	   	// minimum width of 720 and a minimum height of 720 / 1.333 = 540.
	   	m_minWidth = (int)((double)width * 0.9);
	   	m_minHeight = (int)((double)m_minWidth / m_aspectRatio);
	   }
	   
      // set the width and height of the display
      m_width = (int)(width * m_widthPercentPortrait);
      m_height = (int)(m_width / m_aspectRatio);
       
      // The minimums win when 60% of the width is too small. For example, width 1440 gives 864 <
      // 950, so the dialog becomes 950x712.
      if (m_width < m_minWidth || m_height < m_minHeight)
      {
         m_width = m_minWidth;
         m_height = m_minHeight;
      }
      
      getWindow().setLayout(m_width, m_height);

      // Sets the window's vertical offset to the full display height minus the dialog height; how
      // this offset is applied depends on the window's gravity.
      getWindow().getAttributes().y = dm.heightPixels - m_height;
      
      // set up OK button
      findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() 
      {
         public void onClick(View v) 
         {
            // The date is clamped before it is read, so the reported value respects the bounds and
            // the month length. If a wheel is still scrolling, no clamping happens and the fields
            // keep their last idle values.
            correctSelectedDate();
            m_selectedDateUnixTime = getSelectedDate();
            dismiss();
            // dismiss() does not trigger the cancel listener, so each showing reports to native
            // code only once, either here or from onCancel.
            nativeDatePickerDismissed(false, m_selectedDateUnixTime, m_handle.swap().get());
         }
      });
      Button doneButton = findViewById(R.id.done_button);
      
      doneButton.setText(confirmBtnText);

      // setup month picker
      m_pickerMonth = findViewById(R.id.numberPickerMonth);
      
      // Blocks focus on the wheel's inner text field, so no keyboard editing bypasses the
      // listeners.
      m_pickerMonth.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);      
      m_pickerMonth.setMinValue(0);
      // The 0..11 range matches Calendar.MONTH, so picker values and the stored month need no
      // conversion.
      m_pickerMonth.setMaxValue(11);
      
      DateFormatSymbols dfs = new DateFormatSymbols();
      // DateFormatSymbols.getMonths can return 13 entries. setDisplayedValues needs at least the
      // 12 values in the range, so the extra entry is unused.
      String[] monthNames = dfs.getMonths();
      
      // When the month names are numerical, display them as 1 to 12
      if(monthNames[0].startsWith("1"))
      {
         // Replaces every entry, including any thirteenth, with its 1-based number.
         for(int j = 0; j < monthNames.length; j++)
         {
            monthNames[j] = String.valueOf(j + 1);
         }
      }
      
      m_pickerMonth.setDisplayedValues(monthNames);
      m_pickerMonth.setValue(m_selectedMonth);
      m_pickerMonth.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() 
      {
         public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) 
         {
            // When scrolling stops, the wheel's final value is adopted and the date is clamped.
            if (scrollState == android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) 
            {
               m_monthStable = true;
               m_selectedMonth = m_pickerMonth.getValue();
               correctSelectedDate();
            }
            else
            {
               m_monthStable = false;
            }
         }
      });

      m_pickerMonth.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() 
      {
         public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) 
         {
            // Value changes that fire during a scroll are ignored; the idle scroll event handles
            // them instead.
            if (m_monthStable)
            {
               m_selectedMonth = m_pickerMonth.getValue();
               correctSelectedDate();
            }
         }
      });


      // setup day picker
      m_pickerDay = findViewById(R.id.numberPickerDay);
      
      m_pickerDay.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);      
      m_pickerDay.setMinValue(1);
      // The fixed 1..31 range ignores the month; correctDayForMonth pulls an impossible day back,
      // for example 31 to 30 in April.
      m_pickerDay.setMaxValue(31);
      m_pickerDay.setValue(m_selectedDay);
      m_pickerDay.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() 
      {
         public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) 
         {
            if (scrollState == android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) 
            {
               m_dayStable = true;
               m_selectedDay = m_pickerDay.getValue();
               correctSelectedDate();
            }
            else
            {
               m_dayStable = false;
            }
         }
      });

      m_pickerDay.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() 
      {
         public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) 
         {
            if (m_dayStable)
            {
               m_selectedDay = m_pickerDay.getValue();        
               correctSelectedDate();
            }
         }
      });
         
      // setup year picker
      m_pickerYear = findViewById(R.id.numberPickerYear);
      
      m_pickerYear.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);      
      
      getCurrentYear();
      
      // The wheel spans 1000 years either side of the selected year. Without wrapping, it stops at
      // either end instead of jumping to the other. The min and max dates are enforced by the
      // correction methods, not by this range.
      m_pickerYear.setMinValue(m_selectedYear - 1000);
      m_pickerYear.setMaxValue(m_selectedYear + 1000);
      m_pickerYear.setValue(m_selectedYear);
      m_pickerYear.setWrapSelectorWheel(false);
      m_pickerYear.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() 
      {
         public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) 
         {
            if (scrollState == android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) 
            {
               m_yearStable = true;
               m_selectedYear = m_pickerYear.getValue();
               correctSelectedDate();
            }
            else
            {
               m_yearStable = false;
            }
         }
      });

      m_pickerYear.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() 
      {
         public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) 
         {
            if (m_yearStable)
            {
               m_selectedYear = m_pickerYear.getValue();
               correctSelectedDate();
            }
         }
     });

      // Setup listener for when user cancels
      setOnCancelListener(new OnCancelListener()
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            // A cancel reports time 0.0 with the cancelled flag set.
            nativeDatePickerDismissed(true, 0.0, m_handle.swap().get());
         }
      });

      // The pickers are already inflated inside the layout; reorderPickers detaches them and
      // re-adds them in locale order.
      reorderPickers(monthNames);
   }
   
   /**
    * Numeric month names select the short numeric date format; otherwise the medium format is
    * used. The first day, month and year letters found outside quotes decide the order. For
    * example, "dd.MM.yyyy" gives day, month, year, and "MMM d, y" gives month, day, year.
    */
   private void reorderPickers(String[] monthNames)
   {
      DateFormat format = null;
      if(monthNames[0].startsWith("1"))
      {
         format = android.text.format.DateFormat.getDateFormat(getContext());
      }
      else
      {
         format = android.text.format.DateFormat.getMediumDateFormat(getContext());
      }
      
      String pattern = null;      
      if(format instanceof SimpleDateFormat)
      {
         pattern = ((SimpleDateFormat)format).toPattern();
      }
      else
      {
         // fall back to the locale's date field order
         pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
      }
      
      LinearLayout dateLayout = findViewById(R.id.layout);
      dateLayout.removeAllViews();
      
      boolean insideQuotes = false;
      boolean dayAdded = false;
      boolean monthAdded = false;
      boolean yearAdded = false;
      
      // The added flags let only the first occurrence of each field count, so repeated letters
      // such as "yyyy" add the year picker once.
      for(int i = 0; i < pattern.length(); ++i)
      {
         char currChar = pattern.charAt(i);
         // Each quote toggles literal mode. An escaped quote ('') toggles twice and leaves the
         // mode unchanged.
         if(currChar == '\'')
         {
            if(!insideQuotes)
            {
               insideQuotes = true;
            }
            else
            {
               insideQuotes = false;
            }
         }
      
         if(!insideQuotes)
         {
            //day
            if((currChar == 'd' || currChar == 3) && !dayAdded)
            {
               dateLayout.addView(m_pickerDay);
               dayAdded = true;
            }
            //month (M or stand-alone L)
            else if((currChar == 'M' || currChar == 'L' || currChar == 2) && !monthAdded)
            {
               dateLayout.addView(m_pickerMonth);
               monthAdded = true;
            }
            //year
            else if((currChar == 'y' || currChar == 1) && !yearAdded)
            {
               dateLayout.addView(m_pickerYear);
               yearAdded = true;
            }
         }
      }
      
      //in case there was a pattern but all items were not added
      //add remaining pickers in the order month, day, year
      if(!monthAdded)
      {
         // Any field the pattern never named is appended in the order month, day, year, so all
         // three pickers always end up in the layout.
         dateLayout.addView(m_pickerMonth);
      }
      
      if(!dayAdded)
      {
         dateLayout.addView(m_pickerDay);
      }
      
      if(!yearAdded)
      {
         dateLayout.addView(m_pickerYear);
      }
   }
   
   // Returns true if the current date was corrected to be min/max/month-day valid when invalid.
   private boolean correctSelectedDate() 
   { 
      // The checks short-circuit. A minimum-date reset returns true at once, skipping the maximum
      // and day-of-month checks in that call.
      return correctForMinimumDate() || correctForMaximumDate() || correctDayForMonth();
   } 

   // Resets day selection in the picker if it moved beyond the number of days in the current
   // month.  
   private boolean correctDayForMonth()
   { 
      if (m_dayStable && m_monthStable && m_yearStable)
      { 
         Calendar calendar = Calendar.getInstance();
         // Day 1 is used so that setting the calendar cannot roll into the next month. For
         // example, Feb 2024 gives maxDay 29, so a day of 31 becomes 29.
         calendar.set(m_pickerYear.getValue(), m_pickerMonth.getValue(), 1);
         int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
         int currentDay = m_pickerDay.getValue();
         if (currentDay > maxDay)
         {
            m_selectedDay = maxDay;
            m_pickerDay.setValue(maxDay);
            return true;
         }
      }
      
      return false;
   }
   
   // Reset date selection in the picker if it moved before the minimum date.  
   private boolean correctForMinimumDate()
   { 
      boolean dateCorrected = false;
      if (m_monthStable && m_dayStable && m_yearStable)
      { 
         Calendar calendar = Calendar.getInstance();
         // yyyy-MM-dd strings sort in date order for years 1000 to 9999, where the year has
         // exactly four digits. The lenient Calendar rolls an impossible date such as 31 April to
         // 1 May before it is formatted. Formatting also drops the time of day that set() leaves
         // in place.
         SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
         calendar.set(m_pickerYear.getValue(),m_pickerMonth.getValue(), m_pickerDay.getValue());
         String stringDate =  dateParser.format(calendar.getTime());

         calendar.set(m_minYear, m_minMonth, m_minDay);
         String stringMinimumDate =  dateParser.format(calendar.getTime());

         // For example, "2023-12-31" compared with a minimum of "2024-01-01" is negative, so all
         // three wheels jump to the minimum date.
         if (stringDate.compareTo(stringMinimumDate) < 0)
         {
            m_selectedMonth = m_minMonth;
            m_pickerMonth.setValue(m_minMonth);
            m_selectedDay = m_minDay;
            m_pickerDay.setValue(m_minDay);
            m_selectedYear = m_minYear;
            m_pickerYear.setValue(m_minYear);
            dateCorrected = true;
         }
      }
      
      return dateCorrected;
   }
 
   // Reset date selection in the picker if it moved beyond the maximum date.  
   private boolean correctForMaximumDate()
   { 
      boolean dateCorrected = false;
      if (m_monthStable && m_dayStable && m_yearStable)
      { 
         Calendar calendar = Calendar.getInstance();
         SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
         calendar.set(m_pickerYear.getValue(),m_pickerMonth.getValue(), m_pickerDay.getValue());
         String stringDate =  dateParser.format(calendar.getTime());

         calendar.set(m_maxYear, m_maxMonth, m_maxDay);
         String stringMaximumDate =  dateParser.format(calendar.getTime());

         // Mirrors the minimum check. For example, "2030-05-02" compared with a maximum of
         // "2030-05-01" is positive, so all three wheels jump to the maximum date.
         if (stringDate.compareTo(stringMaximumDate) > 0)
         {
            m_selectedMonth = m_maxMonth;
            m_pickerMonth.setValue(m_maxMonth);
            m_selectedDay = m_maxDay;
            m_pickerDay.setValue(m_maxDay);
            m_selectedYear = m_maxYear;
            m_pickerYear.setValue(m_maxYear);
            dateCorrected = true;
         }
      }
      
      return dateCorrected;
   }
 
   /**
    * Receives whether the dialog was cancelled, the chosen time in seconds and the callback
    * handle; its body is provided by the native library.
    */
   public static native void nativeDatePickerDismissed(boolean isCancelled, double unixTime, long callbackHandle);

   /**
    * Used only by the field initializers, whose results the constructor later replaces.
    */
   private int getCurrentMonth() 
   { 
      Calendar calendar = Calendar.getInstance();
      return calendar.get(Calendar.MONTH);
   }
   
   private int getCurrentDay() 
   { 
      Calendar calendar = Calendar.getInstance();
      return calendar.get(Calendar.DAY_OF_MONTH);
   }
   
   private int getCurrentYear() 
   { 
      Calendar calendar = Calendar.getInstance();
      return calendar.get(Calendar.YEAR);
   }
 
   /**
    * Calendar.set changes only the year, month and day, so the current time of day and its
    * milliseconds remain. A result of 1700000000123 ms is returned as 1700000000.123 seconds.
    */
   private double getSelectedDate()
   {
      Calendar calendar = Calendar.getInstance();
      calendar.set(m_selectedYear, m_selectedMonth, m_selectedDay);
      
      return calendar.getTimeInMillis() / 1000.0;
   }
}
