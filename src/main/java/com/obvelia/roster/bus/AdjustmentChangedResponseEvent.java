/*
 * Carries the result of a change to an Adjustment: the item and its action type, plus either the
 * parsed server response or a plain error string.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.Adjustment;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.RequestResultResponse;

import retrofit2.Response;

public class AdjustmentChangedResponseEvent extends ItemChangedResponseEvent<Adjustment> {
  public AdjustmentChangedResponseEvent(Adjustment item, ItemActionType actionType, Response<RequestResultResponse> response) {
    super(item, actionType, response);
  }

  public AdjustmentChangedResponseEvent(Adjustment item, ItemActionType actionType, String error) {
    super(item, actionType, error);
  }
}
