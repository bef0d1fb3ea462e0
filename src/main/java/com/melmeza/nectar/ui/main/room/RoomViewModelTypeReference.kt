/*
 * Subclasses TypeReference so RoomViewModel's type is kept at runtime for Kodein tokens.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.melmeza.nectar.ui.main.room

import org.kodein.type.TypeReference

class RoomViewModelTypeReference : TypeReference<RoomViewModel>()
