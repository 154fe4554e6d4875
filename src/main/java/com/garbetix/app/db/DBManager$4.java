/*
 * Callable run by DBManager.syncBlackList through the blacklist DAO's callBatchTasks; it adds a
 * blacklist row for myId and each listed user id.
 */
package com.garbetix.app.db;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class DBManager$4 implements Callable {

   final DBManager manager;
   final List      ids;
   final int       myId;

   DBManager$4(DBManager dBManager, List list, int myId) {
      this.manager = dBManager;
      this.ids = list;
      this.myId = myId;
   }

   public Void removeBlackListEntries() {
      Iterator<Integer> iterator = ids.iterator();
      do {
         // The do-while loop ends only through this return, once the iterator is exhausted;
         // addToBlackList skips pairs already stored, so a repeated id adds nothing.
         if (!iterator.hasNext()) return null;
         int userId = ((Integer)iterator.next()).intValue();
         manager.addToBlackList(myId, userId);

      } while (true);
   }
   @Override
   public Object call() {
      return removeBlackListEntries();
   }

}
