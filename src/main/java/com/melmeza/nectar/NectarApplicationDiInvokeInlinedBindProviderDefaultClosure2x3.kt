package com.melmeza.nectar

import com.melmeza.nectar.ui.main.room.RoomViewModel
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindProviderDefaultClosure2x3 : TypeReference<RoomViewModel>()
