/*
 * Subclasses TypeReference so AudioManager's type is kept at runtime for Kodein type tokens.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.melmeza.nectar.ui.main.room

import android.media.AudioManager
import org.kodein.type.TypeReference

class AudioManagerTypeReference : TypeReference<AudioManager>()
