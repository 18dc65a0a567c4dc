/*
 * Describes one feedback thread: its issue type, when it was created and the ordered records of
 * its conversation. Each record carries its text, image list, image type, time and writer. The
 * writer reuses the history list's type, so in both places a writer is just an account id.
 */
package com.lordavia.commonapi.entiy;

import java.util.List;

/**
 * One feedback with its whole conversation; the first record is the feedback itself.
 */
public class RepairDetail {
    private int issue_type;
    private String created_at;
    private List<Record> records;

    /**
     * The records list is kept as given, not copied, and its order is the conversation order.
     */
    public RepairDetail(int issue_type, String created_at, List<Record> records) {
        this.issue_type = issue_type;
        this.created_at = created_at;
        this.records = records;
    }

    public int getIssue_type() {
        return issue_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        private String issue_content;
        private List<String> issue_images;
        private String image_type;
        private String created_at;
        private RepairHistoryBean.Writer user;

        /**
         * Only the writer's id is taken and wrapped in a new Writer, so getUser is never null for
         * records built here.
         */
        public Record(String issue_content, List<String> issue_images, String image_type, String created_at, long userId) {
            this.issue_content = issue_content;
            this.issue_images = issue_images;
            this.image_type = image_type;
            this.created_at = created_at;
            this.user = new RepairHistoryBean.Writer(userId);
        }

        public String getIssue_content() {
            return issue_content;
        }

        public List<String> getIssue_images() {
            return issue_images;
        }

        public String getImage_type() {
            return image_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public RepairHistoryBean.Writer getUser() {
            return user;
        }
    }
}
