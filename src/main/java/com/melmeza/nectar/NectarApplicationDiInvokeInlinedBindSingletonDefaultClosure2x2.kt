package com.melmeza.nectar

import com.melmeza.nectar.utils.EncryptionService
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindSingletonDefaultClosure2x2 : TypeReference<EncryptionService>()
