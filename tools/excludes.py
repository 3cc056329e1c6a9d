import re, subprocess, sys
# Rewrites the compiler <excludes> list of pom.xml: every file under src/main/java that is
# not listed in the file given as argument.
incl = set(l.strip() for l in open(sys.argv[1]) if l.strip())
files = sorted(subprocess.check_output(['git', 'ls-files', '--others', '--cached', 'src/main/java'], text=True).split())
ex = [f[len('src/main/java/'):] for f in files if f[len('src/main/java/'):] not in incl]
block = '<excludes>\n' + ''.join('            <exclude>%s</exclude>\n' % f for f in ex) + '          </excludes>'
pom = open('pom.xml').read()
pom = re.sub(r'<excludes>.*?</excludes>', lambda m: block, pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(ex), 'excluded')
