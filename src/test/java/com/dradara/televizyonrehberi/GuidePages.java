package com.dradara.televizyonrehberi;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Guide pages shaped as the parsers read them (GuideUrlListParser, ProgramListParser,
 * CategoryListParser), with Istanbul times around now. now() waits out the day's last minutes.
 */
final class GuidePages {

    static final String SITE = "http://www.hurriyet.com.tr";
    static final String INDEX = SITE + "/tv-rehberi/";

    private GuidePages() {
    }

    static LocalTime now() throws InterruptedException {
        LocalTime now = LocalTime.now(ZoneId.of("Europe/Istanbul"));
        if (now.isAfter(LocalTime.of(23, 57))) {
            Thread.sleep(Duration.between(now, LocalTime.MAX).toMillis() + 2000);
        }
        return LocalTime.now(ZoneId.of("Europe/Istanbul")).truncatedTo(ChronoUnit.MINUTES);
    }

    /** On air: from an hour ago (not before midnight) to an hour from now. */
    static String[] onAir() throws InterruptedException {
        LocalTime now = now();
        return new String[]{now.getHour() == 0 ? "00:00" : now.minusHours(1).toString(), now.plusHours(1).toString()};
    }

    /** Still to come today. */
    static String[] later() throws InterruptedException {
        LocalTime now = now();
        LocalTime start = now.isBefore(LocalTime.of(22, 58)) ? now.plusHours(1) : LocalTime.of(23, 59);
        return new String[]{start.toString(), start.plusHours(1).toString()};
    }

    static String channelUrl(String slug) {
        return INDEX + slug + "/";
    }

    static String index(String... slugs) {
        StringBuilder page = new StringBuilder("<div class=\"tv-channels-item\"><a href=\"\">empty</a></div>");
        for (String slug : slugs) {
            page.append("<div class=\"tv-channels-item\"><a href=\"/tv-rehberi/").append(slug).append("/\">x</a><a href=\"/o\">y</a></div>");
        }
        return page.toString();
    }

    /** A program card; its link is SITE + href, its picture http://img.example + href. */
    static String item(String[] time, String name, String href) {
        return "<div class=\"default-list-item\"><a href=\"" + href + "\"><div class=\"flow-card-col\"><div class=\"flow-card-media\">"
                + "<img src=\"http://img.example" + href + "\"></div></div><div class=\"flow-card-col\"><div class=\"flow-card-title\"> "
                + name + " </div><div class=\"flow-card-info\">Saat: " + time[0] + " - " + time[1] + " |</div>"
                + "<div class=\"flow-card-info\">Tür: Dizi</div><div class=\"flow-card-info\">Özet: " + name + " özeti</div></div></a></div>";
    }

    static String categoryEntry(String href, String start, String name) {
        return "<a href=\"" + href + "\"><i class=\"media-box-time\">" + start + "</i><i class=\"media-box-name\">" + name + "</i></a>";
    }

    /** The index, and per slug a page whose one program "Show slug" is on air. */
    static void serve(LoopbackSites sites, String... slugs) throws InterruptedException {
        sites.html(INDEX, index(slugs));
        String[] onAir = onAir();
        for (String slug : slugs) {
            sites.html(channelUrl(slug), item(onAir, "Show " + slug, "/tv-rehberi/" + slug + "/show"));
        }
    }
}
