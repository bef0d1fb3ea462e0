package com.melmeza.nectar

import com.melmeza.nectar.ui.main.RegistrationViewModel
import org.kodein.type.TypeReference

class NectarApplicationDiInvokeInlinedBindProviderDefaultClosure2x1 : TypeReference<RegistrationViewModel>()
