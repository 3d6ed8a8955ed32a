// Stand-in for the app's own server (which can't be had), for tests and the start command:
// the records the stand-in keeps about users, shared packs, their files and their chats.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Model {
    private Model() {
    }

    static final class User {
        String hid;
        String uid;
        String region = "";
        String nickname = "";
        String myTag = "";
        int pushOn;
        int keys;
        int points;
        long deniedUntil = -1;          // -1: not denied, 0: denied for good, else epoch seconds
        final Set<String> follows = new LinkedHashSet<>();   // hids of followed uploaders
    }

    /** A share: the first upload (batch id = pack hid) and the batches added to it later. */
    static final class Pack {
        String hid;
        String password;
        User owner;
        int addFlag;
        int pubFlag;
        int msgFlag;
        int maxDowns;
        int review;
        int revision;
        long keyTime;                   // the free period, seconds
        long created;
        long keyDeadline;               // epoch seconds; downloads after it need a key
        long limitDeadline;             // epoch seconds; the pack is gone after it
        boolean deleted;
        final List<Batch> batches = new ArrayList<>();
        final Set<User> receivers = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        int lastSeq;

        boolean alive(long now) {
            return !deleted && now < limitDeadline && batches.get(0).done;
        }

        List<Item> items() {
            List<Item> list = new ArrayList<>();
            for (Batch b : batches) {
                if (b.done) {
                    list.addAll(b.items);
                }
            }
            return list;
        }

        int downloads() {
            return batches.get(0).downloads;
        }
    }

    static final class Batch {
        String id;
        Pack pack;
        User starter;
        boolean done;
        int downloads;
        final List<Item> items = new ArrayList<>();
    }

    /** One uploaded file: its name carries base_type_size_duration.ext, the thumbnail is base.jpg. */
    static final class Item {
        String name;
        String thumbName;
        byte[] data;
        byte[] thumb;
        int rev;
        Batch batch;

        boolean isVideo() {
            String[] parts = name.substring(0, Math.max(name.lastIndexOf('.'), 0)).split("_");
            return parts.length > 1 && "1".equals(parts[1]);
        }
    }

    /** A part of a multipart request: a text field, or a file with the name it was sent under. */
    static final class Part {
        String fileName;
        byte[] data;
    }

    static final class Message {
        int seq;
        int replaced;                   // seq of the message this version replaces, 0 if new
        String uid;
        User sender;
        String text;
        String note;                    // the sender's own id for it, echoed back
        long time;
        boolean deleted;
        boolean edited;
    }
}
