package com.melmeza.nectar

import com.melmeza.nectar.utils.LoggingUtil
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindSingletonDefaultClosure2x1 : TypeReference<LoggingUtil>()
