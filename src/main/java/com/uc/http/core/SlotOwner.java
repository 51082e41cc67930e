package com.uc.http.core;

/** What holds a set of ConnectionSlots. */
interface SlotOwner {}
