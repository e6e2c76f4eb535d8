package model;

import java.util.ArrayList;

// The items or image blocks of a page, in paint order.
public class ItemList extends ArrayList {
}
