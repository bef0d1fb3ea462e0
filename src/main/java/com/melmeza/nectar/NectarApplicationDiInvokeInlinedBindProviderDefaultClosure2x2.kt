package com.melmeza.nectar

import com.melmeza.nectar.services.RoomConnection
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindProviderDefaultClosure2x2 : TypeReference<RoomConnection>()
