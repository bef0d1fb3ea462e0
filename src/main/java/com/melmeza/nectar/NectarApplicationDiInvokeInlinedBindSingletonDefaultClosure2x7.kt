package com.melmeza.nectar

import com.melmeza.nectar.services.NectarService
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindSingletonDefaultClosure2x7 : TypeReference<NectarService>()
