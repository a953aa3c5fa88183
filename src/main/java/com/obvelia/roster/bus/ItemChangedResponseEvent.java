/*
 * Base for item-change results. The server reply is always a RequestResultResponse, and the
 * changed item and the kind of action are carried alongside so that a listener can match the
 * result to its request.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.RequestResultResponse;

import retrofit2.Response;

public class ItemChangedResponseEvent<T> extends BaseResponseEvent<RequestResultResponse> {
    public final T item;
    public final ItemActionType actionType;

    public ItemChangedResponseEvent(T item, ItemActionType actionType, Response<RequestResultResponse> response) {
        super(response);
        this.item = item;
        this.actionType = actionType;
    }

    /**
     * Used when there is no response. With an empty error string, isSuccess still returns true.
     */
    public ItemChangedResponseEvent(T item, ItemActionType actionType, String error) {
        super(error);
        this.item = item;
        this.actionType = actionType;
    }
}
