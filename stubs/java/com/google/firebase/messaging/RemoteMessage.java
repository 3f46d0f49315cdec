// Stand-in for Firebase Cloud Messaging's RemoteMessage: a pushed message's title and body.
package com.google.firebase.messaging;

public class RemoteMessage {

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /**
     * Never null in this stub; Firebase returns null for data-only messages.
     */
    public Notification getNotification() {
        return notification;
    }
}
