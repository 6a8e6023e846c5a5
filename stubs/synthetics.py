#!/usr/bin/env python3
"""Stand-in (stubs/) for the kotlin-android-extensions compiler plugin, which no longer loads into Kotlin: for each res/layout/<L>.xml write Kotlin extension properties
(package kotlinx.android.synthetic.main.<L> on Activity/Fragment/Dialog, and .view on View) that call findViewById,
for the layouts that the sources in the build import that way.
usage: synthetics.py <res dir> <app package> <out dir> <source dir>"""
import os, re, sys, xml.etree.ElementTree as ET
res, pkg, out, src = sys.argv[1:5]
used = set()
for d, _, fs in os.walk(src):
    for n in fs:
        if n.endswith('.kt'):
            used.update(re.findall(r'^import kotlinx\.android\.synthetic\.main\.(\w+)', open(os.path.join(d, n)).read(), re.M))
A = '{http://schemas.android.com/apk/res/android}id'
PLAIN = {'View': 'android.view.View', 'ViewStub': 'android.view.ViewStub', 'SurfaceView': 'android.view.SurfaceView',
         'TextureView': 'android.view.TextureView', 'WebView': 'android.webkit.WebView'}
for f in sorted(os.listdir(os.path.join(res, 'layout')) if os.path.isdir(os.path.join(res, 'layout')) else []):
    if not f.endswith('.xml'):
        continue
    layout, ids = f[:-4], {}
    if layout not in used:
        continue
    for e in ET.parse(os.path.join(res, 'layout', f)).iter():
        i = e.get(A)
        if not i or '/' not in i or e.tag in ('include', 'merge', 'fragment', 'requestFocus'):
            continue
        t = e.tag if '.' in e.tag else PLAIN.get(e.tag, 'android.widget.' + e.tag)
        ids.setdefault(i.split('/', 1)[1], t)
    for sub, recv in (('', ['android.app.Activity', 'android.app.Dialog', 'androidx.fragment.app.Fragment']),
                      ('.view', ['android.view.View'])):
        p = 'kotlinx.android.synthetic.main.' + layout + sub
        d = os.path.join(out, *p.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, layout + '.kt'), 'w') as o:
            o.write('@file:Suppress("UNCHECKED_CAST", "unused")\npackage %s\n\nimport %s.R\n\n' % (p, pkg))
            for n, t in ids.items():
                for r in recv:
                    g = 'view!!.findViewById' if r.endswith('Fragment') else 'findViewById'
                    o.write('val %s.%s: %s get() = %s<%s>(R.id.%s)\n' % (r, n, t, g, t, n))
