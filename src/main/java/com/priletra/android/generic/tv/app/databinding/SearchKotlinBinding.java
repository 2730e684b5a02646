/*
 * Gives typed access to the views of the search_kotlin layout. Either inflate overload builds the
 * layout and hands its root to bind, or bind can be called on a root inflated elsewhere. bind
 * looks up each required ID under rootView in a fixed order and stops at the first one that is
 * absent. Only when all are present does it cast the root to RelativeLayout and pass the views to
 * the private constructor. Every field is final and set once, so each inflated root needs its own
 * binding.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

/**
 * Instances come only from bind, since the constructor is private. getRoot meets the ViewBinding
 * contract by returning the RelativeLayout that bind received.
 */
public final class SearchKotlinBinding implements ViewBinding {
  /**
   * The view passed to bind, after its cast to RelativeLayout. It is private and reachable only
   * through getRoot, while the child views are public fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up through this module's R.id.ENG and checked first in bind. A layout lacking it
   * therefore always gets an exception naming ENG, whatever else is missing.
   */
  @NonNull
  public final TextView ENG;

  /**
   * Checked second, also through this module's R class. ENG and GEO are the only views resolved
   * before the first lookup through com.priletra.android.silk.tv.go.R.
   */
  @NonNull
  public final TextView GEO;

  @NonNull
  public final TextView a;

  /**
   * Declared as RelativeLayout. findViewById is generic, so its result is cast on assignment in
   * bind. A view of another class under this ID raises ClassCastException, not the missing-ID
   * exception.
   */
  @NonNull
  public final RelativeLayout additionalLayout;

  @NonNull
  public final TextView b;

  /**
   * One of the few lookups done through this module's R between constants from the silk R class,
   * so its constant must match the inflated layout just like the others.
   */
  @NonNull
  public final ImageView backspace;

  @NonNull
  public final TextView c;

  @NonNull
  public final TextView d;

  @NonNull
  public final TextView e;

  @NonNull
  public final TextView f;

  @NonNull
  public final TextView g;

  @NonNull
  public final TextView gec;

  @NonNull
  public final TextView gech;

  @NonNull
  public final TextView gedz;

  @NonNull
  public final TextView geh;

  @NonNull
  public final TextView gej;

  @NonNull
  public final TextView gew;

  @NonNull
  public final TextView gex;

  @NonNull
  public final TextView h;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView j;

  @NonNull
  public final TextView k;

  @NonNull
  public final TextView l;

  /**
   * Resolved through the silk R class. backspace, logo and space are the only ImageView fields;
   * the rest are TextViews or the four layout containers.
   */
  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView m;

  @NonNull
  public final TextView n;

  @NonNull
  public final TextView n0;

  @NonNull
  public final TextView n1;

  @NonNull
  public final TextView n2;

  @NonNull
  public final TextView n3;

  @NonNull
  public final TextView n4;

  @NonNull
  public final TextView n5;

  @NonNull
  public final TextView n6;

  @NonNull
  public final TextView n7;

  @NonNull
  public final TextView n8;

  @NonNull
  public final TextView n9;

  /**
   * bind only checks that a LinearLayout with this ID exists. It does not check which children the
   * container holds.
   */
  @NonNull
  public final LinearLayout numbersLayout;

  @NonNull
  public final TextView o;

  @NonNull
  public final TextView p;

  @NonNull
  public final TextView q;

  @NonNull
  public final TextView r;

  @NonNull
  public final TextView s;

  /**
   * A FrameLayout found through this module's R.id.searchDataFragment. The binding stores only the
   * reference, so whatever goes inside it is handled by callers.
   */
  @NonNull
  public final FrameLayout searchDataFragment;

  @NonNull
  public final TextView searchQuery;

  /**
   * Typed ImageView. A view of another class under the silk R.id.space would fail with
   * ClassCastException on assignment in bind.
   */
  @NonNull
  public final ImageView space;

  @NonNull
  public final LinearLayout symbolLayout;

  @NonNull
  public final TextView t;

  @NonNull
  public final TextView u;

  @NonNull
  public final TextView v;

  @NonNull
  public final TextView w;

  @NonNull
  public final TextView x;

  @NonNull
  public final TextView y;

  @NonNull
  public final TextView z;

  private SearchKotlinBinding(@NonNull RelativeLayout rootView, @NonNull TextView ENG,
      @NonNull TextView GEO, @NonNull TextView a, @NonNull RelativeLayout additionalLayout,
      @NonNull TextView b, @NonNull ImageView backspace, @NonNull TextView c, @NonNull TextView d,
      @NonNull TextView e, @NonNull TextView f, @NonNull TextView g, @NonNull TextView gec,
      @NonNull TextView gech, @NonNull TextView gedz, @NonNull TextView geh, @NonNull TextView gej,
      @NonNull TextView gew, @NonNull TextView gex, @NonNull TextView h, @NonNull TextView i,
      @NonNull TextView j, @NonNull TextView k, @NonNull TextView l, @NonNull ImageView logo,
      @NonNull TextView m, @NonNull TextView n, @NonNull TextView n0, @NonNull TextView n1,
      @NonNull TextView n2, @NonNull TextView n3, @NonNull TextView n4, @NonNull TextView n5,
      @NonNull TextView n6, @NonNull TextView n7, @NonNull TextView n8, @NonNull TextView n9,
      @NonNull LinearLayout numbersLayout, @NonNull TextView o, @NonNull TextView p,
      @NonNull TextView q, @NonNull TextView r, @NonNull TextView s,
      @NonNull FrameLayout searchDataFragment, @NonNull TextView searchQuery,
      @NonNull ImageView space, @NonNull LinearLayout symbolLayout, @NonNull TextView t,
      @NonNull TextView u, @NonNull TextView v, @NonNull TextView w, @NonNull TextView x,
      @NonNull TextView y, @NonNull TextView z) {
    this.rootView = rootView;
    this.ENG = ENG;
    this.GEO = GEO;
    this.a = a;
    this.additionalLayout = additionalLayout;
    this.b = b;
    this.backspace = backspace;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.gec = gec;
    this.gech = gech;
    this.gedz = gedz;
    this.geh = geh;
    this.gej = gej;
    this.gew = gew;
    this.gex = gex;
    this.h = h;
    this.i = i;
    this.j = j;
    this.k = k;
    this.l = l;
    this.logo = logo;
    this.m = m;
    this.n = n;
    this.n0 = n0;
    this.n1 = n1;
    this.n2 = n2;
    this.n3 = n3;
    this.n4 = n4;
    this.n5 = n5;
    this.n6 = n6;
    this.n7 = n7;
    this.n8 = n8;
    this.n9 = n9;
    this.numbersLayout = numbersLayout;
    this.o = o;
    this.p = p;
    this.q = q;
    this.r = r;
    this.s = s;
    this.searchDataFragment = searchDataFragment;
    this.searchQuery = searchQuery;
    this.space = space;
    this.symbolLayout = symbolLayout;
    this.t = t;
    this.u = u;
    this.v = v;
    this.w = w;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Returns the same object bind received, not a copy. Attaching or detaching it moves the view
   * that every field of this binding lives under.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root's layout_ attributes have no
   * container to be read against, and the caller must add the root to a parent itself.
   */
  @NonNull
  public static SearchKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to LayoutInflater.inflate with attachToRoot false. LayoutParams for the
   * root are then built from that parent, while attaching is left to the explicit addView below.
   */
  @NonNull
  public static SearchKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_kotlin, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the binding wraps the same root whether or not it was
    // attached.
    return bind(root);
  }

  @NonNull
  public static SearchKotlinBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. When a check fails, control leaves the block with id
    // still set to that view's ID, and the message below is built from it.
    int id;
    // A labeled block used as a forward jump: each break missingId skips the return and lands on
    // the exception code. For example, if searchQuery is the first absent view, id holds the silk
    // R.id.searchQuery and the message ends with that resource's name.
    missingId: {
      id = R.id.ENG;
      // findViewById matches by int ID on rootView and its descendants and returns null when
      // nothing matches. Each null check below turns that into the labeled break.
      TextView ENG = rootView.findViewById(R.id.ENG);
      if (ENG == null) {
        break missingId;
      }

      id = R.id.GEO;
      TextView GEO = rootView.findViewById(R.id.GEO);
      if (GEO == null) {
        break missingId;
      }

      // Some IDs come from com.priletra.android.silk.tv.go.R and others from this module's R.
      // findViewById compares only the int value, so each constant must equal the ID the inflated
      // layout assigned. Otherwise the lookup returns null and bind throws.
      id = com.priletra.android.silk.tv.go.R.id.a;
      TextView a = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.a);
      if (a == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.additionalLayout;
      RelativeLayout additionalLayout = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.additionalLayout);
      if (additionalLayout == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.b;
      TextView b = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.b);
      if (b == null) {
        break missingId;
      }

      id = R.id.backspace;
      ImageView backspace = rootView.findViewById(R.id.backspace);
      if (backspace == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.c;
      TextView c = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.c);
      if (c == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.d;
      TextView d = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.d);
      if (d == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.e;
      TextView e = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.e);
      if (e == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.f;
      TextView f = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.f);
      if (f == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.g;
      TextView g = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.g);
      if (g == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gec;
      TextView gec = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gec);
      if (gec == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gech;
      TextView gech = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gech);
      if (gech == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gedz;
      TextView gedz = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gedz);
      if (gedz == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.geh;
      TextView geh = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.geh);
      if (geh == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gej;
      TextView gej = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gej);
      if (gej == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gew;
      TextView gew = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gew);
      if (gew == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.gex;
      TextView gex = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.gex);
      if (gex == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.h;
      TextView h = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.h);
      if (h == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.i;
      TextView i = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.i);
      if (i == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.j;
      TextView j = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.j);
      if (j == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.k;
      TextView k = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.k);
      if (k == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.l;
      TextView l = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.l);
      if (l == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.logo);
      if (logo == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.m;
      TextView m = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.m);
      if (m == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.n;
      TextView n = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.n);
      if (n == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.n0;
      TextView n0 = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.n0);
      if (n0 == null) {
        break missingId;
      }

      // Here the lookups switch back to this module's R for n1 through n9, while n0 just above
      // used the silk R class. Each constant must still equal the ID that search_kotlin assigns.
      id = R.id.n1;
      TextView n1 = rootView.findViewById(R.id.n1);
      if (n1 == null) {
        break missingId;
      }

      id = R.id.n2;
      TextView n2 = rootView.findViewById(R.id.n2);
      if (n2 == null) {
        break missingId;
      }

      id = R.id.n3;
      TextView n3 = rootView.findViewById(R.id.n3);
      if (n3 == null) {
        break missingId;
      }

      id = R.id.n4;
      TextView n4 = rootView.findViewById(R.id.n4);
      if (n4 == null) {
        break missingId;
      }

      id = R.id.n5;
      TextView n5 = rootView.findViewById(R.id.n5);
      if (n5 == null) {
        break missingId;
      }

      id = R.id.n6;
      TextView n6 = rootView.findViewById(R.id.n6);
      if (n6 == null) {
        break missingId;
      }

      id = R.id.n7;
      TextView n7 = rootView.findViewById(R.id.n7);
      if (n7 == null) {
        break missingId;
      }

      id = R.id.n8;
      TextView n8 = rootView.findViewById(R.id.n8);
      if (n8 == null) {
        break missingId;
      }

      id = R.id.n9;
      TextView n9 = rootView.findViewById(R.id.n9);
      if (n9 == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.numbersLayout;
      LinearLayout numbersLayout = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.numbersLayout);
      if (numbersLayout == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.o;
      TextView o = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.o);
      if (o == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.p;
      TextView p = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.p);
      if (p == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.q;
      TextView q = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.q);
      if (q == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.r;
      TextView r = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.r);
      if (r == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.s;
      TextView s = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.s);
      if (s == null) {
        break missingId;
      }

      // The last lookup through this module's R. Every later lookup in bind uses the silk R class.
      id = R.id.searchDataFragment;
      FrameLayout searchDataFragment = rootView.findViewById(R.id.searchDataFragment);
      if (searchDataFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.searchQuery;
      TextView searchQuery = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.searchQuery);
      if (searchQuery == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.space;
      ImageView space = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.space);
      if (space == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.symbolLayout;
      LinearLayout symbolLayout = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.symbolLayout);
      if (symbolLayout == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.t;
      TextView t = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.t);
      if (t == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.u;
      TextView u = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.u);
      if (u == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.v;
      TextView v = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.v);
      if (v == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.w;
      TextView w = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.w);
      if (w == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.x;
      TextView x = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.x);
      if (x == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.y;
      TextView y = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.y);
      if (y == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.z;
      TextView z = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.z);
      if (z == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. The cast to RelativeLayout comes last, so a root
      // of another type fails with ClassCastException once all children are found, and never with
      // the missing-ID message.
      return new SearchKotlinBinding((RelativeLayout) rootView, ENG, GEO, a, additionalLayout, b,
          backspace, c, d, e, f, g, gec, gech, gedz, geh, gej, gew, gex, h, i, j, k, l, logo, m, n,
          n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, numbersLayout, o, p, q, r, s, searchDataFragment,
          searchQuery, space, symbolLayout, t, u, v, w, x, y, z);
    }
    // getResourceName turns the int ID into its package:type/name form. If the first lookup
    // failed, the name ends in id/ENG, so the message names the view instead of showing a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get a plain NullPointerException for a layout that lacks any required ID; no partial
    // binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
