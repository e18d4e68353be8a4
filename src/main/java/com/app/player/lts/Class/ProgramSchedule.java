package com.app.player.lts.Class;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProgramSchedule {
    private String date;
    private String category;
    private String link;
    private String channel;
    private String image;
    private String time;
    private String description;
    private String title;
    private String subtitle;
    private String poster;
    private String duration;
    private Date expiry;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return link;
    }

    public void setUrl(String link) {
        this.link = link;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        // Formats once: afterwards date and time hold display strings that cannot be parsed again.
        if (expiry == null) formatDateTime();
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void formatDateTime(){
        try {
            String dateTime = date + " " + time + "-0500";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            format.setTimeZone(TimeZone.getDefault());
            Date mDate = format.parse(dateTime);
            expiry = mDate;
            SimpleDateFormat fecha= new SimpleDateFormat("EEE, MMM d");
            String fechaString = fecha.format(mDate);
            System.out.println("La fecha es: " + fechaString);
            date = fechaString;
            SimpleDateFormat hora= new SimpleDateFormat("HH:mm");
            String horaString = hora.format(mDate);
            System.out.println("La nueva hora es: " + horaString);
            time = horaString;

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public boolean isExpired(){
        try {
            Date dateTime = new Date();
            if (dateTime.before(expiry)) {

            }
            else
                return true;
        } catch (Exception e) {

        }
        return false;
    }
}
