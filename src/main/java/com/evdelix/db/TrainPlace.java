/*
 * Pairs one TPlaceItem with a list of TrainStopItem entries.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainPlace implements Serializable
{
	private static final long serialVersionUID = 3209079854816281387L;
	public TPlaceItem place;
	public ArrayList<TrainStopItem> items;
}
