/*
 * Empty subclass of the support Fragment; it adds no fields or behavior.
 */
package com.selmerix.modul.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
