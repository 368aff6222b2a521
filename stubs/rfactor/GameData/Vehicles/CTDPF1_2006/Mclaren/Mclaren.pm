// Stand-in data: physical model of the Mclaren team (not the game's own file)
Body=Mclaren_body
