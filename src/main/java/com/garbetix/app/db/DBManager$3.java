/*
 * Callable run by DBManager.syncGroups through the group-list DAO's callBatchTasks; it stores each
 * group and its link to myId through saveGroupForUser, in list order.
 */
package com.garbetix.app.db;

import com.garbetix.app.db.model.GroupList;
import com.garbetix.app.model.Group;

import java.util.List;
import java.util.concurrent.Callable;

class DBManager$3 implements Callable {

   final DBManager manager;
   final List      groups;
   final int       myId;

   DBManager$3(DBManager dbmanager, List list, int myId) {
      this.manager = dbmanager;
      this.groups = list;
      this.myId = myId;
   }

   /**
    * Always returns null; the cast expects the list to hold only Group objects.
    */
   public GroupList saveGroupsForUser() {
      for (Group group : (List<Group>) groups) {
         manager.saveGroupForUser(myId, group);
      }
      return null;
   }
   @Override
   public Object call() {
      return saveGroupsForUser();
   }
}
