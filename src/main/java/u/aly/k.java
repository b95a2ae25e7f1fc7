/*
 * Gathers q tasks into `a` and, on each addition, decides whether to upload now or only persist.
 * a(q) stores the task and runs a(boolean), which records a new session from c_3 first. When
 * b(boolean) approves, e() starts a y task; otherwise a new session, or more than f_3 held items,
 * makes b() serialize a bn message into b_3. Messages are built by a(int...), written by cq and
 * read by ck. Inner a_2 picks the ReportPolicy.g consulted when neither network nor session forces
 * a send, and the setters at the end change it.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;

public final class k implements com.umeng.analytics.onlineconfig.c, p, w {
	private s a = null;
	private com.umeng.analytics.h b_3 = null;
	private aa c_3 = null;
	private ak d_3 = new ak();
	private a_2 e = null;
	private Context h_2;
	/**
	 * d() becomes true at 11 held items, since it needs a.b() > 10.
	 */
	private int f_3 = 10;
	/**
	 * Read by f(): 1 means true, -1 falls back to AnalyticsConfig.f, and any other value means
	 * false.
	 */
	private int g;

	public k(Context context) {
		h_2 = context;
		a = new s(context);
		c_3 = new aa(context);
		b_3 = com.umeng.analytics.h.a(context);
		d_3.a(b_3.d());
		e = new a_2();
		g = b_3.d(-1);

	}

	@Override
	public void a() {
		if (bq.l(h_2)) {
			e();
		} else if (br.a) {
			br.c("MobclickAgent", "network is unavailable");
		}
	}

	@Override
	public void a(q task) {
		// A null task is not stored, but the policy check still runs; null is not a bl, so it
		// passes false.
		if (task != null) {
			a.a(task);
		}

		a(task instanceof bl);
	}

	@Override
	public void b(q task) {
		a.a(task);
	}

	@Override
	public void b() {
		if (a.b() > 0) {
			try {
				byte[] serializedMessage = b(a(new int[0]));
				if (serializedMessage != null) {
					b_3.a(serializedMessage);
				}
			} catch (Throwable exception) {
				// Only an OutOfMemoryError also calls b_3.g(); every throwable's trace is printed
				// and then swallowed.
				if ((exception instanceof OutOfMemoryError)) {
					b_3.g();
				}
				if (exception != null) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the app key is empty, when stored bytes are absent and `a` holds nothing,
	 * or on any exception, which also calls h.g(). The extra report data is added only for exactly
	 * two values: {5000, 1200} gives bd(5, 1200). Callers that pass an empty array add none.
	 */
	protected bn a(int... delayTime) {
		bn message = null;
		try {
			if (TextUtils.isEmpty(AnalyticsConfig.a(h_2))) {
				br.b("MobclickAgent", "Appkey is missing ,Please check AndroidManifest.xml");
				return null;
			}
			byte[] data = com.umeng.analytics.h.a(h_2).f();
			message = data == null ? null : a(data);
			if ((message == null) && (a.b() == 0)) {
				return null;
			}
			if (message == null) {
				message = new bn();
			}
			a.a(message);
			if (br.a) {
				if (message.B()) {
					boolean flag = false;
					for (bl activityInfo : message.z()) {
						flag = activityInfo.p() > 0 ? true : flag;
					}
					// This is a debug-only warning and fires when no bl in z() has p() above zero.
					if (!flag) {
						br.e("MobclickAgent", "missing Activities or PageViews");
					}
				}
			}
			message = d_3.a(h_2, message);
			if ((delayTime != null) && (delayTime.length == 2)) {
				aq reportExtra = new aq();
				reportExtra.a(new bd(delayTime[0] / 1000, delayTime[1]));
				message.a(reportExtra);
			}
		} catch (Exception exception) {
			br.b("MobclickAgent", "Fail to construct message ...", exception);
			com.umeng.analytics.h.a(h_2).g();
			message = null;
		}
		return message;
	}

	@Override
	public void c() {
		a(a(new int[0]));
	}

	private void a(boolean isActivityInfo) {
		boolean isNewSession = c_3.b();
		if (isNewSession) {
			a.a(new am(c_3.j()));
		}
		if (b(isActivityInfo)) {
			e();
		} else if (isNewSession || d()) {
			b();
		}
	}

	private void d(int delayTime) {
		// The elapsed time since c_3.k() is clamped before the int cast so it cannot wrap. a()
		// then runs again after delayTime.
		a(a(new int[] { delayTime, (int) Math.min(System.currentTimeMillis() - c_3.k(), Integer.MAX_VALUE) }));
		com.umeng.analytics.f.a(new Runnable() {
			public void run() {
				k.this.a();
			}
		}, delayTime);
	}

	private void a(bn message) {
		if (message != null) {
			d session = d.a(h_2);
			session.a();
			message.a(session.b());

			byte[] data = b(message);
			if (data != null) {
				// f() picks c.b or c.a for the envelope. store.g() runs before b(envelopeData).
				// Nothing is stored if serialization returned null.
				byte[] envelopeData = (f() ? c.b(h_2, AnalyticsConfig.a(h_2), data)
						: c.a(h_2, AnalyticsConfig.a(h_2), data)).c();
				com.umeng.analytics.h store = com.umeng.analytics.h.a(h_2);
				store.g();
				store.b(envelopeData);
				session.d();
			}
		}
	}

	/**
	 * Yields null for null input or when decoding throws.
	 */
	private bn a(byte[] data) {
		bn message = null;
		if (data != null) {
			try {
				bn decoded = new bn();
				new ck().a(decoded, data);
				message = decoded;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	private byte[] b(bn message) {
		byte[] data = null;
		if (message != null) {
			try {
				byte[] serialized = new cq().a(message);
				if (br.a) {
					br.c("MobclickAgent", message.toString());
				}
				data = serialized;
			} catch (Exception e) {
				br.b("MobclickAgent", "Fail to serialize log ...", e);
			}
		}
		return data;
	}

	private boolean b(boolean isActivityInfo) {
		if (!bq.l(h_2)) {
			if (br.a) {
				br.c("MobclickAgent", "network is unavailable");
			}
			return false;
		}
		// A new session forces a send, and so does bq.w in debug mode. Otherwise the current
		// policy decides.
		if ((c_3.b()) || ((br.a) && (bq.w(h_2)))) {
			return true;
		}
		return e.c().a(isActivityInfo);
	}

	private boolean d() {
		return a.b() > f_3;
	}

	private void e() {
		try {
			// When b_3.h() is true, the task starts without a freshly built message.
			if (b_3.h()) {
				y task = new y(h_2, c_3);
				task.a(this);
				if (d_3.c()) {
					task.b(true);
				}
				task.a();
			} else {
				bn message = a(new int[0]);
				if (message == null) {
					br.a("MobclickAgent", "No data to report");
				} else {
					y task = new y(h_2, c_3);
					task.a(this);
					if (d_3.c()) {
						task.b(true);
					}
					task.a(message);
					task.a(f());
					task.a();
				}
			}
		} catch (Throwable exception) {
			if ((exception instanceof OutOfMemoryError)) {
			}
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}

	private boolean f() {
		boolean res = false;
		switch (g) {
		case 1:
			res = true;
			break;
		case -1:
			res = AnalyticsConfig.f;
			break;
		}
		return res;
	}

	private void e(int delayTime) {
		d(delayTime);
	}

	/**
	 * g is the interval, capped at 1800000. f is the level threshold, and h and i are the policy
	 * type and size limit; the setters below change them.
	 */
	public class a_2 {
		private ReportPolicy.g e;

		private int g,f,h,i;
		private final long b_3 = 1296000000L;
		private final int c_3 = 1800000;
		private final int d = 10000;
		private boolean j = false;

		public a_2() {
			f = k.this.b_3.d();
			int intv = k.this.b_3.e();
			// Falls back from the stored interval to AnalyticsConfig.g, then to 10000; for
			// example, 3600000 is capped to 1800000.
			if (intv > 0)
				g = c(intv);
			else if (AnalyticsConfig.g > 0)
				g = c(AnalyticsConfig.g);
			else {
				g = d;
			}

			int[] a = k.this.b_3.c();
			h = a[0];
			i = a[1];
		}

		protected void a() {
			if (f > 0) {
				// An existing policy of the same kind is kept while its a() returns true;
				// otherwise a new one replaces it.
				boolean b = (this.e instanceof ReportPolicy.a_2) ? this.e.a() : false;
				e = b ? this.e : new ReportPolicy.a_2(k.this.c_3, k.this.d_3);
			} else {
				boolean b = (this.e instanceof ReportPolicy.b) ? this.e.a() : false;
				if (!b) {
					// After more than 1296000000 ms (15 days) without access, a delay from g and
					// the key replaces the configured policy and schedules a send.
					if (b()) {
						String key = c.a(k.this.h_2);
						int delayTime = com.umeng.analytics.b.a(g, key);
						e = new ReportPolicy.b(delayTime);
						k.this.e(delayTime);
					} else {
						e = b(h, i);
					}
				}
			}
			this.j = false;
		}

		protected boolean b() {
			if (k.this.b_3.h()) {
				return false;
			}
			if (k.this.c_3.b()) {
				return false;
			}
			long now = System.currentTimeMillis();
			long lastAccess = k.this.c_3.k();
			return now - lastAccess > b_3;
		}

		public ReportPolicy.g c() {
			a();
			return e;
		}

		private ReportPolicy.g b(int policyType, int sizeLimit) {
			ReportPolicy.g policy;
			switch (policyType) {
			case 1:
				policy = new ReportPolicy.c();
				break;
			case 6:
				policy = new ReportPolicy.d(k.this.c_3, sizeLimit);
				break;
			case 4:
				policy = new ReportPolicy.f(k.this.c_3);
				break;
			case 5:
				policy = new ReportPolicy.h(k.this.h_2);
				break;
			case 0:
				policy = new ReportPolicy.g();
				break;
			// Unknown types behave like type 1.
			default:
				policy = new ReportPolicy.c();

			}

			return policy;
		}

		private int c(int interval) {
			return interval > 1800000 ? 1800000 : interval;
		}

		protected void d() {
			this.j = true;
		}

		public void a(int interval) {
			this.g = c(interval);
			d();
		}

		public void b(int threshold) {
			this.f = threshold;
			d();
		}

		public void a(int itemCount, int size) {
			this.h = itemCount;
			this.i = size;
			d();
		}
	}

	@Override
	public void a(int itemCount, long size) {
		// The cast keeps only the low 32 bits of size.
		e.a(itemCount, (int) size);
	}

	@Override
	public void a(int level) {
		// Levels outside 0 to 3 are ignored.
		if ((level >= 0) && (level <= 3)) {
			d_3.a(level);
			e.b(level);
		}
	}

	@Override
	public void b(int interval) {
		// Zero or negative intervals are ignored.
		if (interval > 0) {
			e.a(interval);
		}
	}

	@Override
	public void c(int type) {
		// Changes which envelope f() selects from now on.
		g = type;
	}

}
