/*
 * Callable that DBManager.saveUsers gives to the user DAO's callBatchTasks, so that every user in
 * the list is saved through DBManager.saveUser in one batch.
 */
package com.garbetix.app.db;

import com.garbetix.app.model.User;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class DBManager$1 implements Callable {

   final DBManager manager;
   final List      users;

   DBManager$1(DBManager manager, List list) {
      this.manager = manager;
      this.users = list;
   }

   /**
    * Returns null after the loop. saveUser logs its own SQL errors, so a user that fails to save
    * does not stop the rest.
    */
   public User saveEach() {
      Iterator iterator = this.users.iterator();

      while (iterator.hasNext()) {
         User user = (User)iterator.next();
         this.manager.saveUser(user);
      }
      return null;
   }
   @Override
   public Object call() {
      return saveEach();
   }

}
