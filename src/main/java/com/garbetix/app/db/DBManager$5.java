package com.garbetix.app.db;

import com.garbetix.app.db.model.FriendList;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable run by DBManager.syncFriends through the friend-list DAO's callBatchTasks; it adds a
 * friend row for myId and each listed user id before syncFriends deletes every other row.
 */
class DBManager$5 implements Callable {

   final DBManager manager;
   final List      ids;
   final int       myId;

   DBManager$5(DBManager dBManager, List list, int myId) {
      this.manager = dBManager;
      this.ids = list;
      this.myId = myId;
   }

   public FriendList addFriendEntries() {
      Iterator<Integer> iterator = ids.iterator();
      do {
         // The loop leaves only here, when the ids run out; addFriend queries before it creates,
         // so a repeated id still gives one row per pair.
         if (!iterator.hasNext()) return null;
         int userId = ((Integer)iterator.next()).intValue();
         manager.addFriend(myId, userId);

      } while (true);
   }
   @Override
   public Object call() {
      return addFriendEntries();
   }

}
