/*
 * Represents one record of 34 optional fields, 31 of them boxed scalars or strings left null when
 * absent and three arrays of li, ln and lh elements, and moves it through a tagged binary form
 * whose tags follow the protocol buffer rule tag = field number * 8 + wire type. The size method
 * a() and the writer a(d) walk the fields in ascending field number and must stay in step, while
 * the reader a(c) maps each incoming tag back to its field. equals and hashCode cover all 34
 * fields plus the inherited a, and f() hands out one shared empty array.
 */
package com.google.android.gms.internal;

public final class ll extends e<ll> {
    /**
     * Shared zero-length array returned by f(); volatile so that the double-checked creation there
     * publishes the reference to other threads once it is set.
     */
    private static volatile ll[] I;
    public String A;
    public String w;
    public String H;
    public Integer c;
    public Long G;
    public String z;
    public String n;
    public String u;
    public String p;
    public String m_2;
    public String D;
    /**
     * The three array fields start from their element types' f() rather than null, yet the size
     * and write methods still skip a null array or a null element.
     */
    public lh[] C = lh.f();
    public String r;
    public Long F;
    public String l;
    public Long g;
    public String q;
    public Long s;
    public Long j;
    public li[] d_2 = li.f();
    /**
     * K and J are private, yet they are read, written, compared and hashed like the public fields,
     * as field numbers 33 and 32.
     */
    private Integer K;
    public Integer E;
    public Long f;
    public Long i_2;
    public Long h;
    public Long x;
    public ln[] e = ln.f();
    public Integer y;
    private Integer J;
    public Long t;
    public Integer o;
    public Boolean B;
    public String k;
    public Boolean v;

    /**
     * Sets the inherited a and b to null and -1 on every new instance; equals and hashCode treat a
     * null a the same as an a whose b() is true.
     */
    public ll() {
        this.a = null;
        this.b = -1;
    }

    /**
     * Creates the shared empty array on the first call only; the second null check inside the lock
     * stops two threads that both saw null from each building one, so every caller gets the same
     * instance.
     */
    public static ll[] f() {
        if (I == null) {
            synchronized (i.b) {
                if (I == null) {
                    I = new ll[0];
                }
            }
        }
        return I;
    }

    @Override
    protected final int a() {
        int computedSize = super.a();
        if (this.c != null) {
            // Integer fields go through d.b with an int, Long fields through d.c, and String
            // fields through d.b with a String, the same split the writer makes between output.a
            // and output.b.
            computedSize += d.b(1, this.c.intValue());
        }
        if (this.d_2 != null && this.d_2.length > 0) {
            // Each non-null element is counted on its own under field 2, so a three-element array
            // holding one null entry adds two entries; null entries are skipped here and in the
            // writer alike.
            for (int idx = 0; idx < this.d_2.length; idx++) {
                li element = this.d_2[idx];
                if (element != null) {
                    computedSize += d.b(2, element);
                }
            }
        }
        if (this.e != null && this.e.length > 0) {
            for (int idx = 0; idx < this.e.length; idx++) {
                ln element = this.e[idx];
                if (element != null) {
                    computedSize += d.b(3, element);
                }
            }
        }
        if (this.f != null) {
            computedSize += d.c(4, this.f.longValue());
        }
        if (this.g != null) {
            computedSize += d.c(5, this.g.longValue());
        }
        if (this.h != null) {
            computedSize += d.c(6, this.h.longValue());
        }
        if (this.j != null) {
            computedSize += d.c(7, this.j.longValue());
        }
        if (this.k != null) {
            computedSize += d.b(8, this.k);
        }
        if (this.l != null) {
            computedSize += d.b(9, this.l);
        }
        if (this.m_2 != null) {
            computedSize += d.b(10, this.m_2);
        }
        if (this.n != null) {
            computedSize += d.b(11, this.n);
        }
        if (this.o != null) {
            computedSize += d.b(12, this.o.intValue());
        }
        if (this.p != null) {
            computedSize += d.b(13, this.p);
        }
        if (this.q != null) {
            computedSize += d.b(14, this.q);
        }
        // r is field 16, following q at 14; the reader matches it by tag 130, which is 16 * 8 + 2.
        if (this.r != null) {
            computedSize += d.b(16, this.r);
        }
        if (this.s != null) {
            computedSize += d.c(17, this.s.longValue());
        }
        if (this.t != null) {
            computedSize += d.c(18, this.t.longValue());
        }
        if (this.u != null) {
            computedSize += d.b(19, this.u);
        }
        if (this.v != null) {
            // For a boolean only presence changes the count: the size is d.b(20) plus one for true
            // and false alike.
            this.v.booleanValue();
            computedSize += d.b(20) + 1;
        }
        if (this.w != null) {
            computedSize += d.b(21, this.w);
        }
        if (this.x != null) {
            computedSize += d.c(22, this.x.longValue());
        }
        if (this.y != null) {
            computedSize += d.b(23, this.y.intValue());
        }
        if (this.z != null) {
            computedSize += d.b(24, this.z);
        }
        if (this.A != null) {
            computedSize += d.b(25, this.A);
        }
        if (this.i_2 != null) {
            computedSize += d.c(26, this.i_2.longValue());
        }
        if (this.B != null) {
            this.B.booleanValue();
            // Same fixed count as field 20, here for field 28.
            computedSize += d.b(28) + 1;
        }
        if (this.C != null && this.C.length > 0) {
            for (int idx = 0; idx < this.C.length; idx++) {
                lh element = this.C[idx];
                if (element != null) {
                    computedSize += d.b(29, element);
                }
            }
        }
        if (this.D != null) {
            computedSize += d.b(30, this.D);
        }
        if (this.E != null) {
            computedSize += d.b(31, this.E.intValue());
        }
        if (this.J != null) {
            computedSize += d.b(32, this.J.intValue());
        }
        if (this.K != null) {
            computedSize += d.b(33, this.K.intValue());
        }
        if (this.F != null) {
            computedSize += d.c(35, this.F.longValue());
        }
        if (this.G != null) {
            computedSize += d.c(36, this.G.longValue());
        }
        if (this.H != null) {
            // Returning here adds H's size exactly as the other branches do; with H null the total
            // is returned unchanged below.
            return computedSize + d.b(37, this.H);
        }
        return computedSize;
    }

    @Override
    public final j a(c input) {
        while (true) {
            // Each case value is field number * 8 + wire type: 8 is field 1 with wire type 0 for
            // Integer c, and 18 is field 2 with wire type 2 for the li array.
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // A scalar seen twice keeps its last value, since each case simply overwrites
                    // the field.
                    this.c = input.f();
                    break;
                case 18:
                    // Repeated elements are appended to what the field already holds rather than
                    // replacing it: with two existing li entries and m.a returning 3, newArray has
                    // 5 slots, slots 0 and 1 are copied, and slots 2, 3 and 4 get freshly read
                    // elements.
                    int arrayLength = m.a(input, 18);
                    int i = this.d_2 == null ? 0 : this.d_2.length;
                    li[] newArray = new li[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.d_2, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by input.a(), the same call that
                    // fetches a tag at the loop head, so this loop itself consumes the tag between
                    // consecutive elements.
                    while (i < newArray.length - 1) {
                        newArray[i] = new li();
                        input.a(newArray[i]);
                        input.a();
                        i++;
                    }
                    // The last element is read without taking the next tag, which is left for the
                    // while (true) loop to fetch; in the example above, slot 4 is filled here.
                    newArray[i] = new li();
                    input.a(newArray[i]);
                    // The field now points at the combined array, which holds the old entries
                    // followed by the new ones.
                    this.d_2 = newArray;
                    break;
                case 26:
                    // Same append pattern for the ln array under field 3, tag 26 = 3 * 8 + 2.
                    arrayLength = m.a(input, 26);
                    i = this.e == null ? 0 : this.e.length;
                    ln[] newArray2 = new ln[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.e, 0, newArray2, 0, i);
                    }
                    while (i < newArray2.length - 1) {
                        newArray2[i] = new ln();
                        input.a(newArray2[i]);
                        input.a();
                        i++;
                    }
                    newArray2[i] = new ln();
                    input.a(newArray2[i]);
                    this.e = newArray2;
                    break;
                case 32:
                    // Long fields 4 to 7 arrive with wire type 0, as tags 32, 40, 48 and 56, and
                    // are read through input.g().
                    this.f = input.g();
                    break;
                case 40:
                    this.g = input.g();
                    break;
                case 48:
                    this.h = input.g();
                    break;
                case 56:
                    this.j = input.g();
                    break;
                case 66:
                    // String fields use wire type 2 and input.e(): tag 66 is field 8.
                    this.k = input.e();
                    break;
                case 74:
                    this.l = input.e();
                    break;
                case 82:
                    this.m_2 = input.e();
                    break;
                case 90:
                    this.n = input.e();
                    break;
                case 96:
                    this.o = input.f();
                    break;
                case 106:
                    this.p = input.e();
                    break;
                case 114:
                    this.q = input.e();
                    break;
                case 130:
                    // Tag 130 is 16 * 8 + 2, matching field r.
                    this.r = input.e();
                    break;
                case 136:
                    this.s = input.g();
                    break;
                case 144:
                    this.t = input.g();
                    break;
                case 154:
                    this.u = input.e();
                    break;
                case 160:
                    // Booleans come from input.d(); tag 160 is field 20 with wire type 0.
                    this.v = input.d();
                    break;
                case 170:
                    this.w = input.e();
                    break;
                case 176:
                    this.x = input.g();
                    break;
                case 184:
                    this.y = input.f();
                    break;
                case 194:
                    this.z = input.e();
                    break;
                case 202:
                    this.A = input.e();
                    break;
                case 208:
                    this.i_2 = input.g();
                    break;
                case 224:
                    this.B = input.d();
                    break;
                case 234:
                    // Append pattern again for the lh array C, field 29, tag 234 = 29 * 8 + 2.
                    arrayLength = m.a(input, 234);
                    i = this.C == null ? 0 : this.C.length;
                    lh[] newArray3 = new lh[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.C, 0, newArray3, 0, i);
                    }
                    while (i < newArray3.length - 1) {
                        newArray3[i] = new lh();
                        input.a(newArray3[i]);
                        input.a();
                        i++;
                    }
                    newArray3[i] = new lh();
                    input.a(newArray3[i]);
                    this.C = newArray3;
                    break;
                case 242:
                    this.D = input.e();
                    break;
                case 248:
                    this.E = input.f();
                    break;
                case 256:
                    // The private J and K are filled from tags 256 and 264, fields 32 and 33.
                    this.J = input.f();
                    break;
                case 264:
                    this.K = input.f();
                    break;
                case 280:
                    this.F = input.g();
                    break;
                case 288:
                    this.G = input.g();
                    break;
                case 298:
                    // Tag 298 is 37 * 8 + 2, the highest field, H.
                    this.H = input.e();
                    break;
                default:
                    // Any other tag goes to the inherited a(input, tag): when it returns true the
                    // loop moves on to the next tag, and when false reading stops and this object
                    // is returned as filled so far.
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(d output) throws adi {
        // i serves only the loop over C below, and it is still 0 when that loop starts because
        // nothing else changes it.
        int i = 0;
        if (this.c != null) {
            output.a(1, this.c.intValue());
        }
        if (this.d_2 != null && this.d_2.length > 0) {
            for (int idx = 0; idx < this.d_2.length; idx++) {
                li element = this.d_2[idx];
                if (element != null) {
                    output.a(2, element);
                }
            }
        }
        if (this.e != null && this.e.length > 0) {
            for (int idx = 0; idx < this.e.length; idx++) {
                ln element = this.e[idx];
                if (element != null) {
                    output.a(3, element);
                }
            }
        }
        if (this.f != null) {
            // Long fields are written through output.b and Integer and String fields through
            // output.a, matching the d.c and d.b split in the size method.
            output.b(4, this.f.longValue());
        }
        if (this.g != null) {
            output.b(5, this.g.longValue());
        }
        if (this.h != null) {
            output.b(6, this.h.longValue());
        }
        if (this.j != null) {
            output.b(7, this.j.longValue());
        }
        if (this.k != null) {
            output.a(8, this.k);
        }
        if (this.l != null) {
            output.a(9, this.l);
        }
        if (this.m_2 != null) {
            output.a(10, this.m_2);
        }
        if (this.n != null) {
            output.a(11, this.n);
        }
        if (this.o != null) {
            output.a(12, this.o.intValue());
        }
        if (this.p != null) {
            output.a(13, this.p);
        }
        if (this.q != null) {
            output.a(14, this.q);
        }
        if (this.r != null) {
            output.a(16, this.r);
        }
        if (this.s != null) {
            output.b(17, this.s.longValue());
        }
        if (this.t != null) {
            output.b(18, this.t.longValue());
        }
        if (this.u != null) {
            output.a(19, this.u);
        }
        if (this.v != null) {
            // Booleans go through output.a with the unboxed value; the size method counts them as
            // a fixed d.b(20) + 1.
            output.a(20, this.v.booleanValue());
        }
        if (this.w != null) {
            output.a(21, this.w);
        }
        if (this.x != null) {
            output.b(22, this.x.longValue());
        }
        if (this.y != null) {
            output.a(23, this.y.intValue());
        }
        if (this.z != null) {
            output.a(24, this.z);
        }
        if (this.A != null) {
            output.a(25, this.A);
        }
        if (this.i_2 != null) {
            // i_2 is field 26, so it is written between A at 25 and B at 28, not next to h as in
            // equals and hashCode.
            output.b(26, this.i_2.longValue());
        }
        if (this.B != null) {
            output.a(28, this.B.booleanValue());
        }
        if (this.C != null && this.C.length > 0) {
            // Walks C with the shared counter i, skipping null elements just as the size loop does
            // for field 29.
            while (i < this.C.length) {
                lh element = this.C[i];
                if (element != null) {
                    output.a(29, element);
                }
                i++;
            }
        }
        if (this.D != null) {
            output.a(30, this.D);
        }
        if (this.E != null) {
            output.a(31, this.E.intValue());
        }
        if (this.J != null) {
            output.a(32, this.J.intValue());
        }
        if (this.K != null) {
            output.a(33, this.K.intValue());
        }
        if (this.F != null) {
            output.b(35, this.F.longValue());
        }
        if (this.G != null) {
            output.b(36, this.G.longValue());
        }
        if (this.H != null) {
            output.a(37, this.H);
        }
        // The inherited part is written after all own fields while the size method counts it
        // first; the total is the same either way, but in the output these fields come ahead of
        // it.
        super.a(output);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ll)) {
            return false;
        }
        ll other = (ll) o;
        // Each boxed or String field follows this pattern: both null passes, one null fails,
        // otherwise equals() on the value decides, so two separate Integer objects holding 5 match
        // by value.
        if (this.c == null) {
            if (other.c != null) {
                return false;
            }
        } else if (!this.c.equals(other.c)) {
            return false;
        }
        // Arrays are compared through i.a rather than by reference, for d_2, e and C alike.
        if (!i.a(this.d_2, other.d_2)) {
            return false;
        }
        if (!i.a(this.e, other.e)) {
            return false;
        }
        if (this.f == null) {
            if (other.f != null) {
                return false;
            }
        } else if (!this.f.equals(other.f)) {
            return false;
        }
        if (this.g == null) {
            if (other.g != null) {
                return false;
            }
        } else if (!this.g.equals(other.g)) {
            return false;
        }
        if (this.h == null) {
            if (other.h != null) {
                return false;
            }
        } else if (!this.h.equals(other.h)) {
            return false;
        }
        // Fields are checked in a different order from the wire, with i_2 right after h, but the
        // result does not depend on order since each mismatch returns false at once.
        if (this.i_2 == null) {
            if (other.i_2 != null) {
                return false;
            }
        } else if (!this.i_2.equals(other.i_2)) {
            return false;
        }
        if (this.j == null) {
            if (other.j != null) {
                return false;
            }
        } else if (!this.j.equals(other.j)) {
            return false;
        }
        if (this.k == null) {
            if (other.k != null) {
                return false;
            }
        } else if (!this.k.equals(other.k)) {
            return false;
        }
        if (this.l == null) {
            if (other.l != null) {
                return false;
            }
        } else if (!this.l.equals(other.l)) {
            return false;
        }
        if (this.m_2 == null) {
            if (other.m_2 != null) {
                return false;
            }
        } else if (!this.m_2.equals(other.m_2)) {
            return false;
        }
        if (this.n == null) {
            if (other.n != null) {
                return false;
            }
        } else if (!this.n.equals(other.n)) {
            return false;
        }
        if (this.o == null) {
            if (other.o != null) {
                return false;
            }
        } else if (!this.o.equals(other.o)) {
            return false;
        }
        if (this.p == null) {
            if (other.p != null) {
                return false;
            }
        } else if (!this.p.equals(other.p)) {
            return false;
        }
        if (this.q == null) {
            if (other.q != null) {
                return false;
            }
        } else if (!this.q.equals(other.q)) {
            return false;
        }
        if (this.r == null) {
            if (other.r != null) {
                return false;
            }
        } else if (!this.r.equals(other.r)) {
            return false;
        }
        if (this.s == null) {
            if (other.s != null) {
                return false;
            }
        } else if (!this.s.equals(other.s)) {
            return false;
        }
        if (this.t == null) {
            if (other.t != null) {
                return false;
            }
        } else if (!this.t.equals(other.t)) {
            return false;
        }
        if (this.u == null) {
            if (other.u != null) {
                return false;
            }
        } else if (!this.u.equals(other.u)) {
            return false;
        }
        if (this.v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!this.v.equals(other.v)) {
            return false;
        }
        if (this.w == null) {
            if (other.w != null) {
                return false;
            }
        } else if (!this.w.equals(other.w)) {
            return false;
        }
        if (this.x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!this.x.equals(other.x)) {
            return false;
        }
        if (this.y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!this.y.equals(other.y)) {
            return false;
        }
        if (this.z == null) {
            if (other.z != null) {
                return false;
            }
        } else if (!this.z.equals(other.z)) {
            return false;
        }
        if (this.A == null) {
            if (other.A != null) {
                return false;
            }
        } else if (!this.A.equals(other.A)) {
            return false;
        }
        if (this.B == null) {
            if (other.B != null) {
                return false;
            }
        } else if (!this.B.equals(other.B)) {
            return false;
        }
        if (!i.a(this.C, other.C)) {
            return false;
        }
        if (this.D == null) {
            if (other.D != null) {
                return false;
            }
        } else if (!this.D.equals(other.D)) {
            return false;
        }
        if (this.E == null) {
            if (other.E != null) {
                return false;
            }
        } else if (!this.E.equals(other.E)) {
            return false;
        }
        if (this.J == null) {
            if (other.J != null) {
                return false;
            }
        } else if (!this.J.equals(other.J)) {
            return false;
        }
        if (this.K == null) {
            if (other.K != null) {
                return false;
            }
        } else if (!this.K.equals(other.K)) {
            return false;
        }
        if (this.F == null) {
            if (other.F != null) {
                return false;
            }
        } else if (!this.F.equals(other.F)) {
            return false;
        }
        if (this.G == null) {
            if (other.G != null) {
                return false;
            }
        } else if (!this.G.equals(other.G)) {
            return false;
        }
        if (this.H == null) {
            if (other.H != null) {
                return false;
            }
        } else if (!this.H.equals(other.H)) {
            return false;
        }
        // A null a and an a whose b() is true are treated alike: if this side is either, the
        // objects match only when the other side is also null or has b() true; otherwise
        // this.a.equals decides, even when other.a is null.
        if (this.a == null || this.a.b()) {
            if (other.a != null && !other.a.b()) {
                return false;
            }
            return true;
        }
        return this.a.equals(other.a);
    }

    @Override
    public final int hashCode() {
        int hashCode;
        // Starts from the class name hash plus 527 and, for each of the 34 fields, multiplies by
        // 31 and adds that field's hash, using 0 for a null scalar and i.a for the arrays, then
        // multiplies once more before the inherited a is added; int overflow simply wraps. With c
        // = 7, the c step gives (nameHash + 527) * 31 + 7.
        int result = (((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((getClass().getName().hashCode() + 527) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + i.a(this.d_2)) * 31) + i.a(this.e)) * 31) + (this.f == null ? 0 : this.f.hashCode())) * 31) + (this.g == null ? 0 : this.g.hashCode())) * 31) + (this.h == null ? 0 : this.h.hashCode())) * 31) + (this.i_2 == null ? 0 : this.i_2.hashCode())) * 31) + (this.j == null ? 0 : this.j.hashCode())) * 31) + (this.k == null ? 0 : this.k.hashCode())) * 31) + (this.l == null ? 0 : this.l.hashCode())) * 31) + (this.m_2 == null ? 0 : this.m_2.hashCode())) * 31) + (this.n == null ? 0 : this.n.hashCode())) * 31) + (this.o == null ? 0 : this.o.hashCode())) * 31) + (this.p == null ? 0 : this.p.hashCode())) * 31) + (this.q == null ? 0 : this.q.hashCode())) * 31) + (this.r == null ? 0 : this.r.hashCode())) * 31) + (this.s == null ? 0 : this.s.hashCode())) * 31) + (this.t == null ? 0 : this.t.hashCode())) * 31) + (this.u == null ? 0 : this.u.hashCode())) * 31) + (this.v == null ? 0 : this.v.hashCode())) * 31) + (this.w == null ? 0 : this.w.hashCode())) * 31) + (this.x == null ? 0 : this.x.hashCode())) * 31) + (this.y == null ? 0 : this.y.hashCode())) * 31) + (this.z == null ? 0 : this.z.hashCode())) * 31) + (this.A == null ? 0 : this.A.hashCode())) * 31) + (this.B == null ? 0 : this.B.hashCode())) * 31) + i.a(this.C)) * 31) + (this.D == null ? 0 : this.D.hashCode())) * 31) + (this.E == null ? 0 : this.E.hashCode())) * 31) + (this.J == null ? 0 : this.J.hashCode())) * 31) + (this.K == null ? 0 : this.K.hashCode())) * 31) + (this.F == null ? 0 : this.F.hashCode())) * 31) + (this.G == null ? 0 : this.G.hashCode())) * 31) + (this.H == null ? 0 : this.H.hashCode())) * 31;
        if (this.a == null || this.a.b()) {
            // Mirrors equals: a null a or one whose b() is true adds 0, so objects that equals
            // treats alike on this point also hash alike.
            hashCode = 0;
        } else {
            hashCode = this.a.hashCode();
        }
        return result + hashCode;
    }
}
