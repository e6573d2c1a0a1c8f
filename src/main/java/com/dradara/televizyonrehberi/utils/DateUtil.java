/*
 * Turns a program's stored date plus its start and end hour strings into absolute times. The date
 * and hour are joined with Istanbul's current UTC offset into text, parsed with the date-time
 * format from Singleton, and then passed through getDateByTimeZone. getDurationOfProgram sits on
 * top and renders both ends as a short range for display. The three offset helpers use the same
 * test, so the string, hour and minute forms always agree with each other.
 */
package com.dradara.televizyonrehberi.utils;

import android.content.Context;

import com.dradara.televizyonrehberi.entity.Program;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateUtil {

    /**
     * Both ends are formatted in the device's default time zone, so a program from 20:30 to 22:00
     * Istanbul time shows as "20:30-22:00" on a device set to Istanbul.
     */
    public static String getDurationOfProgram(Program p, Context context) {
        Date startDate = startDateHere(p, context);
        Date endDate = endDateHere(p, context);

        String startText = new SimpleDateFormat("HH:mm", new Locale("tr")).format(startDate);
        String endText = new SimpleDateFormat("HH:mm", new Locale("tr")).format(endDate);
        return startText + "-" + endText;
    }

    public static Date startDateHere(Program p, Context context) {
        try {
            String startText = DateUtil.programStartDateInTurkey(p, context);
            Date parsedDate = Singleton.getDateFormatWithTime(context).parse(startText);

            return getDateByTimeZone(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the built text does not parse, the raw stored date is returned without any offset
            // adjustment.
            return p.getDate();
        }
    }

    public static Date endDateHere(Program p, Context context) {
        try {
            String endText = DateUtil.programEndDateInTurkey(p, context);
            Date parsedDate = Singleton.getDateFormatWithTime(context).parse(endText);
            return getDateByTimeZone(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();

            // Falls back to the end date, or to the start date when no end date is stored, which
            // is the same date that programEndDateInTurkey formatted.
            return p.getEndDate() != null ? p.getEndDate() : p.getDate();
        }
    }

    public static String programStartDateInTurkey(Program p, Context context) {
        // For a start hour of 20:30 while the offset is +03:00, this yields the formatted date
        // followed by " 20:30:00+03:00".
        return Singleton.getGeneralDateFormat(context).format(p.getDate()) + " " + p.getStartHour() + ":00" + getTurkishGMT();
    }

    public static String programEndDateInTurkey(Program p, Context context) {
        return Singleton.getGeneralDateFormat(context).format(p.getEndDate() != null ? p.getEndDate() : p.getDate()) + " " + p.getEndHour() + ":00" + getTurkishGMT();
    }

    public static Date getDateByTimeZone(Date date) {
        return new DateTime(date, DateTimeZone.forOffsetHours(getTurkishGMTInt())).withZone(DateTimeZone.getDefault()).toDate();
    }

    public static String getTurkishGMT() {
        DateTimeZone tz = DateTimeZone.forID("Europe/Istanbul");
        // Looks at the offset in force at the zone's next transition after now; a non-standard
        // offset there gives +02:00, otherwise +03:00.
        if (!tz.isStandardOffset(tz.nextTransition(System.currentTimeMillis()))) {
            return "+02:00";
        } else {
            return "+03:00";
        }
    }

    public static int getTurkishGMTInt() {
        DateTimeZone tz = DateTimeZone.forID("Europe/Istanbul");
        if (!tz.isStandardOffset(tz.nextTransition(System.currentTimeMillis()))) {
            return 2;
        } else {
            return 3;
        }
    }
    public static int getTurkishGMTInMinutes() {
        DateTimeZone tz = DateTimeZone.forID("Europe/Istanbul");
        if (!tz.isStandardOffset(tz.nextTransition(System.currentTimeMillis()))) {
            return 120;
        } else {
            return 180;
        }
    }
}
