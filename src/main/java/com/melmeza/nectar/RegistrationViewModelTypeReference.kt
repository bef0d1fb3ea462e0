/*
 * Captures RegistrationViewModel as a superclass type argument, from which Kodein type tokens are
 * built.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.melmeza.nectar

import com.melmeza.nectar.ui.main.RegistrationViewModel
import org.kodein.type.TypeReference

class RegistrationViewModelTypeReference : TypeReference<RegistrationViewModel>()
