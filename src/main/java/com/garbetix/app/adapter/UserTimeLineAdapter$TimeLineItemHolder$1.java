/*
 * Receives a timeline's loaded photos and shows them in the row's horizontal strip, as long as the
 * row still shows that same timeline and its context is still reachable.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.TimeLine;
import com.garbetix.app.task.TimeLinePhotoLoader;

import java.util.List;

class UserTimeLineAdapter$TimeLineItemHolder$1 implements TimeLinePhotoLoader.Callback {

                final UserTimeLineAdapter$TimeLineItemHolder holder;

                UserTimeLineAdapter$TimeLineItemHolder$1(UserTimeLineAdapter$TimeLineItemHolder nHolder)
                {
                    holder = nHolder;
                }

                @Override

                public void onPhotosLoaded(TimeLine timeline, List<NotePhoto> photos) {
                    Context context = holder.contextRef.get();
                    // Identity comparison: a holder rebound to another TimeLine object drops this
                    // result, as does a context already released from the weak reference.
                    if (holder.timeLine != timeline || context == null) {
                        return;
                    }

                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    // A fresh horizontal layout manager and adapter are set on each load,
                    // replacing those from the row's earlier binding.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                    holder.recyclerView.setLayoutManager(layoutManager);
                    NotePhotoRecyclerAdapter adapter = new NotePhotoRecyclerAdapter(context, photos, holder.listener);
                    holder.recyclerView.setAdapter(adapter);
                }
            }
