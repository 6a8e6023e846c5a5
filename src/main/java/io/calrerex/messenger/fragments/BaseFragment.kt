/*
 * Abstract Fragment subclass that adds no members or behaviour of its own.
 */
package io.calrerex.messenger.fragments

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {}
