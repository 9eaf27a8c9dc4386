/*
 * Holds one content URI per table, each inside a nested class, so callers address the provider by
 * a constant instead of building strings. Every nested class inherits _ID and _COUNT from
 * BaseColumns, so its _ID equals the _id primary key name that a table such as blockcontact
 * declares. Every URI differs only in its final path segment.
 */
package com.dorvatec.footballfan.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Every URI uses the authority com.dorvatec.footballfan.provider. It must equal the authority the
 * provider is registered under, or the URIs will not resolve.
 */
public final class ProviderContract {
    /**
     * The nested classes are abstract, so they only hold constants and cannot be instantiated.
     */
    public static abstract class Contact implements BaseColumns {
        /**
         * Parsed once when the class loads and shared by every caller.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.dorvatec.footballfan.provider/contact");
    }

    public static abstract class  Message implements BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/message");
    }

    public static abstract class  ContactRequest implements  BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/contactrequest");
    }

    public static abstract class  Conversation implements  BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/conversation");
    }

    public static abstract class ProfileStatus implements BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/profilestatus");
    }

    public static abstract class MyTeam implements BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/myteam");

    }

    public static abstract class RoomUser implements BaseColumns{
        public static final Uri CONTENT_URI  = Uri.parse("content://com.dorvatec.footballfan.provider/roomuser");
    }
    public static abstract class MessageStatus implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://com.dorvatec.footballfan.provider/messagestatus");
    }
    /**
     * Same path segment as the table that BlockContactTable creates.
     */
    public static abstract class  BlockContact implements  BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://com.dorvatec.footballfan.provider/blockcontact");
    }
    /**
     * Last entry: master team categories get their own path segment.
     */
    public static abstract  class MasterTeamCategory implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://com.dorvatec.footballfan.provider/masterteamcategory");
    }
}
