/*
 * Summarises a feedback for the history list: its id, type, opening text, status and the newest
 * message with its writer's id. The whole tree is Serializable, so a bean can be written with Java
 * serialization, for example to a cache file or an Intent extra, and read back intact.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One feedback in the user's history. Status 0 is in progress, 1 is waiting for the user and
 * 2 is finished; last_record is the newest message of its conversation.
 */
public class RepairHistoryBean implements Serializable {
    private long id;
    private int issue_type;
    private String issue_content;
    private int status;
    private Record last_record;

    public RepairHistoryBean(long id, int issue_type, String issue_content, int status, Record last_record) {
        this.id = id;
        this.issue_type = issue_type;
        this.issue_content = issue_content;
        this.status = status;
        this.last_record = last_record;
    }

    public long getId() {
        return id;
    }

    public int getIssue_type() {
        return issue_type;
    }

    public String getIssue_content() {
        return issue_content;
    }

    public int getStatus() {
        return status;
    }

    public Record getLast_record() {
        return last_record;
    }

    /**
     * Must stay Serializable: writing the outer bean also writes last_record, and a
     * non-serializable field would make writeObject fail.
     */
    public static class Record implements Serializable {
        private String issue_content;
        private Writer user;

        /**
         * As in the detail records, the writer is built from a bare id.
         */
        public Record(String issue_content, long userId) {
            this.issue_content = issue_content;
            this.user = new Writer(userId);
        }

        public String getIssue_content() {
            return issue_content;
        }

        public Writer getUser() {
            return user;
        }
    }

    /**
     * The account that wrote a message.
     */
    public static class Writer implements Serializable {
        /**
         * Only the account id is kept, and there is no equals, so compare getId values rather than
         * Writer objects.
         */
        private long id;

        public Writer(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }
}
